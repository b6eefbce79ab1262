package com.baidu.location.c;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Timer;

/**
 * Step detector fed by the accelerometer and orientation sensors; reports each detected step's
 * length factor and heading to the listener.
 */
public class i {
   // whether the listeners and the update timer are running
   private boolean running;
   private Sensor accelerometer;
   // accelerometer and orientation events received so far
   int accelEvents;
   int orientationEvents;
   // low-pass filtered gravity
   private float[] gravity;
   // latest accelerometer values
   float[] acceleration;
   // smoothed orientation values (azimuth, pitch, roll)
   double[] orientation;
   private int windowSize;
   // ring buffer of acceleration magnitudes, used for the variance check
   private double[] magnitudes;
   private int magnitudeIndex;
   // last six acceleration magnitudes
   private double[] recentMagnitudes;
   private int recentIndex;
   private long lastStepTime;
   // number of detected peaks
   private int stepCount;
   private double A;
   private int samplesSinceStep;
   // highest and lowest magnitude since the last peak
   private double maxMagnitude;
   private double minMagnitude;
   private double stepFactor;
   private double maxStepFactor;
   private double minStepFactor;
   private double stepFactorScale;
   private int H;
   // offset added to the azimuth
   private float azimuthOffset;
   int azimuthCount;
   int azimuthIndex;
   // recent azimuth values
   double[] azimuths;
   // whether the orientation sensor delivers data
   boolean orientationActive;
   Sensor orientationSensor;
   public SensorEventListener b;
   SensorManager sensorManager;
   private double stepThreshold;
   private int minStepInterval;
   private int sensorDelay;
   Timer timer;
   private final long updatePeriod = 30L;
   private int status;
   private a listener;
   volatile int motion;

   /**
    * Sensor lookup failures are swallowed, so accelerometer, orientationSensor and
    * sensorManager may stay null and later calls must tolerate that.
    */
   private i(Context context, int delay) {
      this.motion = 1;
      this.status = 1;
      this.gravity = new float[3];
      this.acceleration = new float[]{0.0F, 0.0F, 0.0F};
      this.orientation = new double[]{0.0D, 0.0D, 0.0D};
      this.windowSize = 31;
      this.magnitudes = new double[this.windowSize];
      this.magnitudeIndex = 0;
      this.recentMagnitudes = new double[6];
      this.recentIndex = 0;
      this.lastStepTime = 0L;
      this.stepCount = 0;
      this.samplesSinceStep = 0;
      this.A = 0.0D;
      this.maxMagnitude = 0.0D;
      this.minMagnitude = 100.0D;
      this.minStepFactor = 0.5D;
      this.stepFactor = this.minStepFactor;
      this.maxStepFactor = 0.85D;
      this.stepFactorScale = 0.42D;
      this.H = -1;
      this.azimuthOffset = 0.0F;
      this.azimuthCount = 20;
      this.azimuthIndex = 0;
      this.azimuths = new double[this.azimuthCount];
      this.orientationActive = false;
      this.b = new StepSensorListener(this);
      this.stepThreshold = 1.6D;
      this.minStepInterval = 440;
      try {
         this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
         this.sensorDelay = delay;
         this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
         this.orientationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
      } catch (Exception ex) {
      }
   }

   public i(Context context, a listener) {
      this(context, SensorManager.SENSOR_DELAY_GAME);
      this.listener = listener;
   }

   // moves from one angle towards another by the given factor, along the shorter way round the circle
   double smoothAngle(double from, double to, double factor) {
      // Wraps the difference into [-180, 180]: from 350 to 10 gives diff 20, not -340, so
      // smoothing never swings the long way round; the result is wrapped back into [0, 360).
      double diff = to - from;
      if(diff < -180.0D) {
         diff += 360.0D;
      } else if(diff > 180.0D) {
         diff -= 360.0D;
      }

      double result = diff * factor + from;
      return result < 0.0D ? result + 360.0D : (result >= 360.0D ? result - 360.0D : result);
   }

   // sample variance
   private double variance(double[] values) {
      double squares = 0.0D;
      int length = values.length;
      double sum = 0.0D;

      for(int k = 0; k < length; ++k) {
         sum += values[k];
      }

      double mean = sum / length;

      for(int index = 0; index < length; ++index) {
         squares += (values[index] - mean) * (values[index] - mean);
      }

      return squares / (length - 1);
   }

   /**
    * Writes the magnitude into the six-slot ring recentMagnitudes; recentIndex is kept in [0, 5]
    * and points at the next slot.
    */
   private void addRecentMagnitude(double value) {
      this.recentMagnitudes[this.recentIndex % 6] = value;
      ++this.recentIndex;
      this.recentIndex %= 6;
   }

   private synchronized void addStatus(int flag) {
      this.status |= flag;
   }

   // removes the low-pass filtered gravity from the acceleration
   float[] removeGravity(float ax, float ay, float az) {
      float[] result = new float[3];
      this.gravity[0] = this.gravity[0] * 0.8F + 0.19999999F * ax;
      this.gravity[1] = this.gravity[1] * 0.8F + 0.19999999F * ay;
      this.gravity[2] = this.gravity[2] * 0.8F + 0.19999999F * az;
      result[0] = ax - this.gravity[0];
      result[1] = ay - this.gravity[1];
      result[2] = az - this.gravity[2];
      return result;
   }

   // true if one of the five previous magnitudes exceeds the latest one by more than the threshold
   private boolean droppedBy(double threshold) {
      for(int back = 1; back <= 5; ++back) {
         // Adding 12 keeps the index non-negative before the modulo; with recentIndex = 0 the
         // latest value is slot 5 and back 5 reaches slot 0.
         if(this.recentMagnitudes[(this.recentIndex - 1 - back + 6 + 6) % 6] - this.recentMagnitudes[(this.recentIndex - 1 + 6) % 6] > threshold) {
            return true;
         }
      }

      return false;
   }

   /**
    * True once any buffered azimuth is non-zero, which is taken to mean the orientation sensor is
    * actually reporting.
    */
   final boolean hasAzimuthData() {
      boolean found = false;

      for(int index = 0; index < this.azimuthCount; ++index) {
         if(this.azimuths[index] > 1.0E-7D) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * Runs on the timer every 30 ms; nothing is done until 20 accelerometer events have arrived, so
    * the gravity filter has settled.
    */
   final void update() {
      if(this.accelEvents >= 20) {
         long now = System.currentTimeMillis();
         float[] accel = new float[3];
         // Copies the shared arrays first because the sensor callback keeps overwriting acceleration
         // and orientation on another thread.
         System.arraycopy(this.acceleration, 0, accel, 0, 3);
         double[] orientation = new double[3];
         System.arraycopy(this.orientation, 0, orientation, 0, 3);
         double magnitude = Math.sqrt(accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2]);
         this.magnitudes[this.magnitudeIndex] = magnitude;
         this.addRecentMagnitude(magnitude);
         ++this.samplesSinceStep;
         // Only one bound moves per sample; after a reset both start at the same magnitude.
         if(magnitude > this.maxMagnitude) {
            this.maxMagnitude = magnitude;
         } else if(magnitude < this.minMagnitude) {
            this.minMagnitude = magnitude;
         }

         ++this.magnitudeIndex;
         // Every 31 samples the variance decides the state: it stays 0 only if it was already 0
         // and variance is below 0.3, otherwise flag 1 is set.
         if(this.magnitudeIndex == this.windowSize) {
            this.magnitudeIndex = 0;
            double variance = this.variance(this.magnitudes);
            if(this.motion == 0 && variance < 0.3D) {
               this.addStatus(0);
               this.motion = 0;
            } else {
               this.addStatus(1);
               this.motion = 1;
            }
         }

         // A peak counts as a step only if at least 440 ms passed since the last one and the
         // magnitude dropped by more than 1.6 from one of the five previous samples.
         if(now - this.lastStepTime > this.minStepInterval && this.droppedBy(this.stepThreshold)) {
            ++this.stepCount;
            this.lastStepTime = now;
            double azimuth = orientation[0];
            // With fewer than 40 samples since the last step, the factor is 0.42 times the fourth
            // root of the swing, clamped to [0.5, 0.85]; for example a swing of 16 gives 0.84.
            // Otherwise it falls back to 0.5.
            if(this.samplesSinceStep < 40 && this.samplesSinceStep > 0) {
               this.stepFactor = Math.sqrt(Math.sqrt(this.maxMagnitude - this.minMagnitude)) * this.stepFactorScale;
               if(this.stepFactor > this.maxStepFactor) {
                  this.stepFactor = this.maxStepFactor;
               } else if(this.stepFactor < this.minStepFactor) {
                  this.stepFactor = this.minStepFactor;
               }
            } else {
               this.stepFactor = this.minStepFactor;
            }

            // Keeps the heading within [0, 360] after adding the offset.
            double heading = azimuth + this.azimuthOffset;
            if(heading > 360.0D) {
               heading -= 360.0D;
            }

            if(heading < 0.0D) {
               heading += 360.0D;
            }

            // Restarts the swing tracking from the current sample.
            this.samplesSinceStep = 1;
            this.maxMagnitude = magnitude;
            this.minMagnitude = magnitude;
            // Steps are still counted when the orientation sensor is silent, but the listener is
            // only called once orientationActive is true.
            if(this.orientationActive) {
               this.listener.a(this.stepFactor, heading);
            }
         }
      }

   }

   public void a() {
      // Calling again while running does nothing; the timer and the orientation listener are only
      // started when the accelerometer exists, so running stays
      // false without one.
      if(!this.running) {
         if(this.accelerometer != null) {
            try {
               this.sensorManager.registerListener(this.b, this.accelerometer, this.sensorDelay);
            } catch (Exception ex) {
            }

            this.timer = new Timer("UpdateData", false);
            UpdateTask task = new UpdateTask(this);
            // The first update waits 500 ms, then runs every 30 ms on a non-daemon thread.
            this.timer.schedule(task, 500L, this.updatePeriod);
            this.running = true;
         }

         if(this.running && this.orientationSensor != null) {
            try {
               this.sensorManager.registerListener(this.b, this.orientationSensor, this.sensorDelay);
            } catch (Exception ex) {
            }
         }

      }
   }

   public void b() {
      if(this.running) {
         try {
            this.sensorManager.unregisterListener(this.b);
         } catch (Exception ex) {
         }

         // The timer is cancelled and dropped, so a later start creates a new one.
         this.timer.cancel();
         this.timer.purge();
         this.timer = null;
         this.running = false;
      }
   }

   public synchronized int c() {
      // Reports 1 until the warm-up of 20 accelerometer events is over.
      return this.accelEvents < 20 ? 1 : this.status;
   }

   public synchronized int d() {
      // Returns -1 during warm-up, otherwise the step count since construction.
      return this.accelEvents < 20 ? -1 : this.stepCount;
   }

   public synchronized void e() {
      this.status = 0;
   }

   public interface a {
      void a(double sensationAlpha, double orientation);
   }

}
