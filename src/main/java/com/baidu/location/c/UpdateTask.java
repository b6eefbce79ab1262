/*
 * Timer task whose each run calls update() on the tracker object passed to its constructor.
 */
package com.baidu.location.c;

import java.util.TimerTask;

class UpdateTask extends TimerTask {
   final i tracker;

   UpdateTask(i tracker) {
      this.tracker = tracker;
   }

   @Override
   public void run() {
      this.tracker.update();
   }
}
