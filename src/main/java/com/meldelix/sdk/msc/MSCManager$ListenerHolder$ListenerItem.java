/*
 * Pairs a registered listener object with a name string and its owning holder; the holder matches
 * items by the listener reference and puts the name in log messages.
 */
package com.meldelix.sdk.msc;

import android.app.Activity;

class MSCManager$ListenerHolder$ListenerItem {
   String name;
   Object listener;
   final MSCManager$ListenerHolder holder;

   public MSCManager$ListenerHolder$ListenerItem(MSCManager$ListenerHolder holder, Object listener, String name) {
      this.holder = holder;
      this.name = name;
      this.listener = listener;
   }

   public boolean isDead() {
      return !(this.listener instanceof Activity)?false:false;
   }

   public String getName() {
      return this.name;
   }

   public Object get() {
      return this.listener;
   }
}
