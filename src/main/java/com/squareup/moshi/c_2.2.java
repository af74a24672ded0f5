package com.squareup.moshi;

import java.lang.reflect.Method;

/**
 * Produces a value by invoking k on receiver l, with class m as the only argument.
 */
public final class c_2 extends D_2 {
   public final Method k;
   public final Object l;
   public final Class m;

   public c_2(Method k, Object l, Class m) {
      super();
      this.k = k;
      this.l = l;
      this.m = m;
   }

   @Override
   public Object e() {
      try {
         Object[] args = new Object[]{this.m};
         return this.k.invoke(this.l, args);
      } catch (Throwable thrown) {
         // Failures, checked ones included, propagate unwrapped.
         throw rethrow(thrown);
      }
   }

   @Override
   public String toString() {
      return this.m.getName();
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
