/*
 * Keeps an ordered list of listeners, each wrapped in an item, and locks on that list for every
 * access. Adding first removes the same object if it is present, so each object appears at most
 * once, and then appends it at the end. Every add, remove and read first runs checkDeadListeners,
 * which only logs. getListeners returns a new list, so callers can iterate over it while the
 * holder changes.
 */
package com.meldelix.sdk.msc;

import com.meldelix.sdk.msc.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MSCManager$ListenerHolder<T> {
   /**
    * Java locks are reentrant, so addListener can call _removeListener under the same lock without
    * blocking.
    */
   private final ArrayList<MSCManager$ListenerHolder$ListenerItem> mListeners;

   public MSCManager$ListenerHolder() {
      this.mListeners = new ArrayList<>();
   }

   private void checkDeadListeners() {
      synchronized(this.mListeners) {
         Iterator<MSCManager$ListenerHolder$ListenerItem> iterator = this.mListeners.iterator();

         while(iterator.hasNext()) {
            MSCManager$ListenerHolder$ListenerItem item = iterator.next();
            if(item.isDead()) {
               String message = "Listener of class " + item.getName() + " is dead without being explicitly removed";
               Log.e("MSCManager", message);
            }
         }

      }
   }

   public boolean addListener(T listener) {
      synchronized(this.mListeners) {
         // Removing first moves an already registered listener to the end instead of adding a
         // duplicate.
         boolean removed = this._removeListener(listener);
         // A null listener throws NullPointerException here at getClass().
         MSCManager$ListenerHolder$ListenerItem item = new MSCManager$ListenerHolder$ListenerItem(this, listener, listener.getClass().toString());
         this.mListeners.add(item);
         boolean added;
         // Returns false when the listener was already present: adding A twice returns true and
         // then false, and leaves one entry.
         if(removed) {
            added = false;
         } else {
            added = true;
         }

         return added;
      }
   }

   private boolean _removeListener(T listener) {
      synchronized(this.mListeners) {
         this.checkDeadListeners();
         int index = 0;

         while(true) {
            boolean removed;
            if(index >= this.mListeners.size()) {
               removed = false;
            } else {
               MSCManager$ListenerHolder$ListenerItem item = this.mListeners.get(index);
               // Compares by reference, not equals(), so equal but distinct objects count as
               // different listeners.
               if(item.get() != listener) {
                  ++index;
                  continue;
               }

               this.mListeners.remove(index);
               removed = true;
            }

            return removed;
         }
      }
   }

   public boolean removeListener(T listener) {
      return this._removeListener(listener);
   }

   public List<T> getListeners() {
      synchronized(this.mListeners) {
         this.checkDeadListeners();
         ArrayList<T> listeners = new ArrayList<>(this.mListeners.size());
         Iterator<MSCManager$ListenerHolder$ListenerItem> iterator = this.mListeners.iterator();

         while(iterator.hasNext()) {
            MSCManager$ListenerHolder$ListenerItem item = iterator.next();
            Object listener = item.get();
            // Items holding null are skipped, so the returned list has no null entries.
            if(listener != null) {
               listeners.add((T) listener);
            }
         }

         return listeners;
      }
   }
}
