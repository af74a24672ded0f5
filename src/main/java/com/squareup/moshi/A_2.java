package com.squareup.moshi;

import factories.AdapterFactory;

public abstract class A_2 extends j_2 {
   /**
    * Created once and shared by every user of this class.
    */
   public static final AdapterFactory a = new AdapterFactory(5);
}
