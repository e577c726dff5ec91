/*
 * Handler that switches the sprite between its hour-slot animation and a day-of-week animation by
 * message code. It reads and writes the host's paused, isDocked, hourSlot and showState fields.
 * showState records the last choice: 0 for the hour animation, 1 for the day animation. Any code
 * other than 1, 2 or 3 is ignored.
 */
package cn.com.lw.adkit;

import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

class OverlayHandler extends Handler {
   OverlayHandler(SpriteWindow host) {
      this.host = host;
   }

   final SpriteWindow host;

   public void handleMessage(Message m) {
      switch (m.what) {
         case 2:
            // Only hour slots 3 and 6 react, and showState becomes 1 even when the day animation
            // is skipped because the sprite is not paused or is docked.
            if ((host.hourSlot == 3) || (host.hourSlot == 6)) {
               if (host.paused && (!host.isDocked)) {
                  Calendar c = Calendar.getInstance();
                  host.dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                  host.showDayAnim(host.dayOfWeek);
               }

               host.showState = 1;
            }

            break;

         case 1:
            if (host.paused && (!host.isDocked))
               host.showAnimation(host.hourSlot);

            // applyFrame receives the slot offset by 30, so slot 3 gives 33.
            host.applyFrame(host.hourSlot + 30);
            host.showState = 0;

            break;

         case 3:
            host.paused = true;

            // When attachToEdge(touchX) returns false, the animation recorded in showState is
            // shown again; with showState 1 outside slots 3 and 6, nothing changes.
            if (!host.attachToEdge(host.touchX)) {
               if (host.showState == 0) {
                  host.showAnimation(host.hourSlot);
                  host.showState = 0;
               } else {
                  if ((host.hourSlot == 3) || (host.hourSlot == 6)) {
                     Calendar c = Calendar.getInstance();
                     int day = c.get(Calendar.DAY_OF_WEEK);
                     host.showDayAnim(day);
                     host.showState = 1;
                  }
               }
            }

            break;
      }
   }
}
