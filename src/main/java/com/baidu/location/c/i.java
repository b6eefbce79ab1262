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
   private boolean e;
   // accelerometer
   private Sensor g;
   // accelerometer and orientation events received so far
   int r;
   int s;
   // low-pass filtered gravity
   private float[] l;
   // latest accelerometer values
   float[] m;
   // smoothed orientation values (azimuth, pitch, roll)
   double[] n;
   private int o;
   // ring buffer of acceleration magnitudes, used for the variance check
   private double[] p;
   private int q;
   // last six acceleration magnitudes
   private double[] t;
   private int u;
   private long x;
   // number of detected peaks
   private int y;
   private double A;
   private int z;
   // highest and lowest magnitude since the last peak
   private double B;
   private double C;
   private double E;
   private double F;
   private double D;
   private double G;
   private int H;
   // offset added to the azimuth
   private float I;
   int J;
   int K;
   // recent azimuth values
   double[] L;
   // whether the orientation sensor delivers data
   boolean M;
   // orientation sensor
   Sensor h;
   public SensorEventListener b;
   SensorManager d;
   private double v;
   private int w;
   private int f;
   Timer a;
   private final long i = 30L;
   private int k;
   private a c;
   volatile int j;

   /**
    * Sensor lookup failures are swallowed, so the fields g, h and d may stay null and later calls
    * must tolerate that.
    */
   private i(Context context, int delay) {
      this.j = 1;
      this.k = 1;
      this.l = new float[3];
      this.m = new float[]{0.0F, 0.0F, 0.0F};
      this.n = new double[]{0.0D, 0.0D, 0.0D};
      this.o = 31;
      this.p = new double[this.o];
      this.q = 0;
      this.t = new double[6];
      this.u = 0;
      this.x = 0L;
      this.y = 0;
      this.z = 0;
      this.A = 0.0D;
      this.B = 0.0D;
      this.C = 100.0D;
      this.D = 0.5D;
      this.E = this.D;
      this.F = 0.85D;
      this.G = 0.42D;
      this.H = -1;
      this.I = 0.0F;
      this.J = 20;
      this.K = 0;
      this.L = new double[this.J];
      this.M = false;
      this.b = new j(this);
      this.v = 1.6D;
      this.w = 440;
      try {
         this.d = (SensorManager)context.getSystemService("sensor");
         this.f = delay;
         this.g = this.d.getDefaultSensor(1);
         this.h = this.d.getDefaultSensor(3);
      } catch (Exception ex) {
         ;
      }
   }

   public i(Context context, a listener) {
      this(context, 1);
      this.c = listener;
   }

   // moves from one angle towards another by the given factor, along the shorter way round the circle
   private double a(double from, double to, double factor) {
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

   static double access$3500(i tracker, double from, double to, double factor) {
      return tracker.a(from, to, factor);
   }

   // sample variance
   private double a(double[] values) {
      int index = 0;
      double squares = 0.0D;
      int length = values.length;
      double sum = 0.0D;

      for(int k = 0; k < length; ++k) {
         sum += values[k];
      }

      double mean = sum / (double)length;

      for(; index < length; ++index) {
         squares += (values[index] - mean) * (values[index] - mean);
      }

      return squares / (double)(length - 1);
   }

   /**
    * Writes the magnitude into the six-slot ring t; u is kept in [0, 5] and points at the next
    * slot.
    */
   private void a(double value) {
      this.t[this.u % 6] = value;
      ++this.u;
      this.u %= 6;
   }

   private synchronized void a(int flag) {
      this.k |= flag;
   }

   // removes the low-pass filtered gravity from the acceleration
   private float[] a(float ax, float ay, float az) {
      float[] result = new float[3];
      this.l[0] = this.l[0] * 0.8F + 0.19999999F * ax;
      this.l[1] = this.l[1] * 0.8F + 0.19999999F * ay;
      this.l[2] = this.l[2] * 0.8F + 0.19999999F * az;
      result[0] = ax - this.l[0];
      result[1] = ay - this.l[1];
      result[2] = az - this.l[2];
      return result;
   }

   static float[] access$4200(i tracker, float ax, float ay, float az) {
      return tracker.a(ax, ay, az);
   }

   // true if one of the five previous magnitudes exceeds the latest one by more than the threshold
   private boolean b(double threshold) {
      boolean found = true;

      for(int back = 1; back <= 5; ++back) {
         // Adding 12 keeps the index non-negative before the modulo; with u = 0 the latest value
         // is slot 5 and back 5 reaches slot 0.
         if(this.t[(this.u - 1 - back + 6 + 6) % 6] - this.t[(this.u - 1 + 6) % 6] > threshold) {
            return found;
         }
      }

      found = false;
      return found;
   }

   /**
    * True once any buffered azimuth is non-zero, which is taken to mean the orientation sensor is
    * actually reporting.
    */
   final boolean f() {
      boolean found = false;

      for(int index = 0; index < this.J; ++index) {
         if(this.L[index] > 1.0E-7D) {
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
   final void g() {
      if(this.r >= 20) {
         long now = System.currentTimeMillis();
         float[] accel = new float[3];
         // Copies the shared arrays first because the sensor callback keeps overwriting m and n on
         // another thread.
         System.arraycopy(this.m, 0, accel, 0, 3);
         double[] orientation = new double[3];
         System.arraycopy(this.n, 0, orientation, 0, 3);
         float sumXY = accel[0] * accel[0] + accel[1] * accel[1];
         float accelZ = accel[2];
         double magnitude = Math.sqrt(accel[2] * accelZ + sumXY);
         this.p[this.q] = magnitude;
         this.a(magnitude);
         ++this.z;
         // Only one bound moves per sample; after a reset both start at the same magnitude.
         if(magnitude > this.B) {
            this.B = magnitude;
         } else if(magnitude < this.C) {
            this.C = magnitude;
         }

         ++this.q;
         // Every 31 samples the variance decides the state: it stays 0 only if it was already 0
         // and variance is below 0.3, otherwise flag 1 is set.
         if(this.q == this.o) {
            this.q = 0;
            double variance = this.a(this.p);
            if(this.j == 0 && variance < 0.3D) {
               this.a(0);
               this.j = 0;
            } else {
               this.a(1);
               this.j = 1;
            }
         }

         // A peak counts as a step only if at least 440 ms passed since the last one and the
         // magnitude dropped by more than 1.6 from one of the five previous samples.
         if(now - this.x > (long)this.w && this.b(this.v)) {
            ++this.y;
            this.x = now;
            double azimuth = orientation[0];
            // With fewer than 40 samples since the last step, the factor is 0.42 times the fourth
            // root of the swing, clamped to [0.5, 0.85]; for example a swing of 16 gives 0.84.
            // Otherwise it falls back to 0.5.
            if(this.z < 40 && this.z > 0) {
               this.E = Math.sqrt(Math.sqrt(this.B - this.C)) * this.G;
               if(this.E > this.F) {
                  this.E = this.F;
               } else if(this.E < this.D) {
                  this.E = this.D;
               }
            } else {
               this.E = this.D;
            }

            // Keeps the heading within [0, 360] after adding the offset I.
            double heading = azimuth + (double)this.I;
            if(heading > 360.0D) {
               heading -= 360.0D;
            }

            if(heading < 0.0D) {
               heading += 360.0D;
            }

            // Restarts the swing tracking from the current sample.
            this.z = 1;
            this.B = magnitude;
            this.C = magnitude;
            // Steps are still counted when the orientation sensor is silent, but the listener is
            // only called once M is true.
            if(this.M) {
               this.c.a(this.E, heading);
            }
         }
      }

   }

   public void a() {
      // Calling again while running does nothing; the timer and the orientation listener are only
      // started when the accelerometer exists, so e stays false without one.
      if(!this.e) {
         if(this.g != null) {
            try {
               this.d.registerListener(this.b, this.g, this.f);
            } catch (Exception ex) {
               ;
            }

            this.a = new Timer("UpdateData", false);
            k task = new k(this);
            // The first update waits 500 ms, then runs every 30 ms on a non-daemon thread.
            this.a.schedule(task, 500L, 30L);
            this.e = true;
         }

         if(this.e && this.h != null) {
            try {
               this.d.registerListener(this.b, this.h, this.f);
            } catch (Exception ex) {
               ;
            }
         }

      }
   }

   public void b() {
      if(this.e) {
         try {
            this.d.unregisterListener(this.b);
         } catch (Exception ex) {
            ;
         }

         // The timer is cancelled and dropped, so a later a() creates a new one.
         this.a.cancel();
         this.a.purge();
         this.a = null;
         this.e = false;
      }
   }

   public synchronized int c() {
      // Reports 1 until the warm-up of 20 accelerometer events is over.
      return this.r < 20 ? 1 : this.k;
   }

   public synchronized int d() {
      // Returns -1 during warm-up, otherwise the step count since construction.
      return this.r < 20 ? -1 : this.y;
   }

   public synchronized void e() {
      this.k = 0;
   }

   public interface a {
      void a(double sensationAlpha, double orientation);
   }

}
