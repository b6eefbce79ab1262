package com.baidu.location.c;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class j implements SensorEventListener {
   final i a;

   j(i tracker) {
      this.a = tracker;
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }

   @Override
   public void onSensorChanged(SensorEvent event) {
      // Type 1 is the accelerometer and type 3 the orientation sensor.
      int type = event.sensor.getType();
      switch(type) {
      case 1:
         float[] accelValues = (float[])event.values.clone();
         this.a.m = (float[])accelValues.clone();
         float[] linear = i.access$4200(this.a, accelValues[0], accelValues[1], accelValues[2]);
         i accelTracker = this.a;
         int accelCount = accelTracker.r + 1;
         accelTracker.r = accelCount;
         // After warm-up, squared linear acceleration above 4 marks movement, below 0.01 marks
         // stillness; values in between keep the previous state.
         if(accelCount >= 20) {
            double squared = (double)(linear[0] * linear[0] + linear[1] * linear[1] + linear[2] * linear[2]);
            if(this.a.j == 0) {
               if(squared > 4.0D) {
                  this.a.j = 1;
               }
            } else if(squared < 0.009999999776482582D) {
               this.a.j = 0;
            }
         }
         break;
      case 3:
         float[] orientationValues = (float[])event.values.clone();

         // L holds the last J azimuths as a ring, with K wrapping back to 0.
         this.a.L[this.a.K] = (double)orientationValues[0];
         i tracker = this.a;
         ++tracker.K;
         if(this.a.K == this.a.J) {
            tracker = this.a;
            tracker.K = 0;
         }

         tracker = this.a;
         int orientationCount = tracker.s + 1;
         tracker.s = orientationCount;
         // After 20 orientation events, the sensor is unregistered if every buffered azimuth is
         // near zero.
         if(orientationCount >= 20) {
            this.a.M = this.a.f();
            if(!this.a.M) {
               this.a.d.unregisterListener(this.a.b, this.a.h);
            }

            // Azimuth moves 70% of the way toward the new reading along the shorter arc; pitch and
            // roll are taken raw.
            this.a.n[0] = i.access$3500(this.a, this.a.n[0], (double)orientationValues[0], 0.7D);
            this.a.n[1] = (double)orientationValues[1];
            this.a.n[2] = (double)orientationValues[2];
         }
         break;
      default:
         break;
      }

   }
}
