package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.activity.RouterActivity;

/**
 * Route picker: toasts the chosen route, marking own or test handles, and starts the main activity
 * with it.
 */
public class RouteItemClickListener implements AdapterView.OnItemClickListener
{
    final RouterActivity activity;
    final String myHandle;
    
    public RouteItemClickListener(RouterActivity activity, String handle){
        this.activity = activity;
        this.myHandle = handle;
    }
    
    @Override
    public void onItemClick(AdapterView<?> av, View v, int pos, long id)
    {
        // Show which key was clicked and pass along the argument.
        final TextView textView = (TextView)(v);
        // Cast assumes each row view is a TextView holding a String.
        final String routeName = (String) textView.getText();
        
        String displayMessage = routeName;
        // Checks ownership by suffix, so any route ending with the handle counts as "me".
        if (routeName.endsWith(myHandle))
        {
            displayMessage += "   <-- me ";
        }
        else if (routeName.endsWith("10000000001"))
        {
            displayMessage += "   <-- not me ";
        }

        // Checked only after endsWith has already used routeName, so a null fails earlier.
        if (routeName != null)
        {
            // Notify to show which item was clicked and of the route name...
            Toast.makeText(activity.getApplicationContext(), displayMessage, Toast.LENGTH_LONG ).show();

            // Launch the main activity with the selected route...
            Intent intent = new Intent(activity, MainActivity.class);
            // NEW_TASK lets the main activity start while this router finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("route", routeName);
            activity.startActivity(intent);
            activity.finish();
        }
        else
        {
            // Route item was null. Toast message...
            Toast.makeText(activity.getApplicationContext(), "LaunchRoute is null!", Toast.LENGTH_SHORT ).show();
        }
    }

}
