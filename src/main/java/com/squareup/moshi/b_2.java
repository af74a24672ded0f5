package com.squareup.moshi;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;

/**
 * kind 0 calls a no-argument constructor. Any other kind invokes a static method with l and
 * Object.class as its two arguments.
 */
public final class b_2 extends D_2 {
   public final int k;
   public final Executable m;
   public final Class l;

   public b_2(Executable executable, Class type, int kind) {
      super();
      this.k = kind;
      this.m = executable;
      this.l = type;
   }

   @Override
   public Object e() {
      int kind = this.k;

      try {
         switch (kind) {
            case 0:
               Object[] constructorArgs = new Object[0];
               return ((Constructor)this.m).newInstance(constructorArgs);
            default:
               Object[] invokeArgs = new Object[]{this.l, Object.class};
               return ((Method)this.m).invoke(null, invokeArgs);
         }
      } catch (Throwable thrown) {
         // Reflection failures, checked ones included, propagate as they are, without wrapping.
         throw rethrow(thrown);
      }
   }

   @Override
   public String toString() {
      switch (this.k) {
         case 0:
            return this.l.getName();
         default:
            return this.l.getName();
      }
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
