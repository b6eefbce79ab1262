package com.baidu.location.c;

import java.util.TimerTask;

class k extends TimerTask {
   final i a;

   k(i tracker) {
      this.a = tracker;
   }

   @Override
   public void run() {
      this.a.g();
   }
}
