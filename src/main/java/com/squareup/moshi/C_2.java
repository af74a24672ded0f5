package com.squareup.moshi;

import annotations.AnnotationSets;
import enums.EnumOrdinals;
import tokens.TokenNames;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class C_2 extends j_2 {
   public final j_2 f;
   public final j_2 e;
   public final j_2 b;
   public final j_2 c;
   public final z_2 a;
   public final j_2 d;

   /**
    * Adapters for the JSON-native types are looked up once and reused on every read.
    */
   public C_2(z_2 moshi) {
      this.a = moshi;
      this.b = moshi.a(List.class);
      this.c = moshi.a(Map.class);
      this.d = moshi.a(String.class);
      this.e = moshi.a(Double.class);
      this.f = moshi.a(Boolean.class);
   }

   @Override
   public Object a(n_2 reader) {
      // Token ordinals map as 0 to List, 2 to Map, 5 to String, 6 to Double and 7 to Boolean. 8
      // gives null, and any other token throws with the reader's path.
      int ordinal = EnumOrdinals.ordinal(reader.s());
      if (ordinal != 0) {
         if (ordinal != 2) {
            if (ordinal != 5) {
               if (ordinal != 6) {
                  if (ordinal != 7) {
                     if (ordinal == 8) {
                        reader.p();
                        return null;
                     } else {
                        StringBuilder message = new StringBuilder("Expected a value but was ");
                        message.append(TokenNames.nameOf(reader.s()));
                        message.append(" at path ");
                        message.append(reader.h());
                        throw new IllegalStateException(message.toString());
                     }
                  } else {
                     return this.f.a(reader);
                  }
               } else {
                  return this.e.a(reader);
               }
            } else {
               return this.d.a(reader);
            }
         } else {
            return this.c.a(reader);
         }
      } else {
         return this.b.a(reader);
      }
   }

   @Override
   public void d(q_2 writer, Object value) {
      // value must be non-null, or getClass throws NullPointerException.
      Class valueType = value.getClass();
      // A bare Object instance is written here directly rather than through an adapter lookup.
      if (valueType == Object.class) {
         writer.d();
         p_2 jsonWriter = (p_2)writer;
         jsonWriter.f = false;
         jsonWriter.r('}', 3, 5);
      } else {
         Class adapterType;
         // Lookup uses the interface, not the concrete class. Any Map uses the Map adapter and any
         // Collection, such as an ArrayList, uses the Collection adapter. Map is tested first, and
         // other classes use their own runtime class.
         if (Map.class.isAssignableFrom(valueType)) {
            adapterType = Map.class;
         } else {
            adapterType = valueType;
            if (Collection.class.isAssignableFrom(valueType)) {
               adapterType = Collection.class;
            }
         }

         Set annotations = AnnotationSets.DEFAULT;
         z_2 moshi = this.a;
         moshi.b(adapterType, annotations, null).d(writer, value);
      }
   }

   @Override
   public String toString() {
      return "JsonAdapter(Object)";
   }
}
