/*
 * Handles sensor events for its tracker `i` and fills the fields that the tracker's timer-driven
 * `update` reads. Each accelerometer event stores the raw values and feeds the tracker's gravity
 * filter. After 20 events, the gravity-free magnitude switches `motion` on or off. Orientation
 * events fill the azimuth ring. After 20 of them, they smooth the azimuth and either keep or drop
 * the orientation sensor.
 */
package com.baidu.location.c;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class StepSensorListener implements SensorEventListener {
   final i tracker;

   StepSensorListener(i tracker) {
      this.tracker = tracker;
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }

   @Override
   public void onSensorChanged(SensorEvent event) {
      int type = event.sensor.getType();
      switch(type) {
      case Sensor.TYPE_ACCELEROMETER:
         float[] accelValues = event.values.clone();
         this.tracker.acceleration = accelValues.clone();
         // This runs on every event, including the first 19, so the low-pass gravity estimate has
         // settled before the magnitude test starts.
         float[] linear = this.tracker.removeGravity(accelValues[0], accelValues[1], accelValues[2]);
         int accelCount = ++this.tracker.accelEvents;
         if(accelCount >= 20) {
            double squared = linear[0] * linear[0] + linear[1] * linear[1] + linear[2] * linear[2];
            if(this.tracker.motion == 0) {
               // This is hysteresis. Motion turns on above a squared magnitude of 4 (|a| > 2) and
               // turns off only below 0.01 (|a| < 0.1). Values in between keep the current state.
               if(squared > 4.0D) {
                  this.tracker.motion = 1;
               }
            } else if(squared < 0.01F) {
               this.tracker.motion = 0;
            }
         }
         break;
      case Sensor.TYPE_ORIENTATION:
         float[] orientationValues = event.values.clone();

         // azimuths holds the last azimuthCount azimuths as a ring, with azimuthIndex wrapping
         // back to 0.
         this.tracker.azimuths[this.tracker.azimuthIndex] = orientationValues[0];
         ++this.tracker.azimuthIndex;
         if(this.tracker.azimuthIndex == this.tracker.azimuthCount) {
            this.tracker.azimuthIndex = 0;
         }

         int orientationCount = ++this.tracker.orientationEvents;
         if(orientationCount >= 20) {
            this.tracker.orientationActive = this.tracker.hasAzimuthData();
            if(!this.tracker.orientationActive) {
               // If every one of the 20 azimuth slots is still ≤ 1e-7, only this sensor's
               // registration is dropped. The false `orientationActive` then stops the step
               // callbacks in `update`.
               this.tracker.sensorManager.unregisterListener(this.tracker.b, this.tracker.orientationSensor);
            }

            // An example: the old value is 350 and the new one is 10. The diff is 20, so 350 +
            // 0.7·20 = 364, which wraps to 4.
            this.tracker.orientation[0] = this.tracker.smoothAngle(this.tracker.orientation[0], orientationValues[0], 0.7D);
            this.tracker.orientation[1] = orientationValues[1];
            this.tracker.orientation[2] = orientationValues[2];
         }
         break;
      default:
         break;
      }

   }
}
