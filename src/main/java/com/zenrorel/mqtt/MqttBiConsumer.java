package com.zenrorel.mqtt;

import callbacks.ResultCallback;

import java.util.function.BiConsumer;

/**
 * kind 0 routes to the connect handler. Every other value, not just 1, routes to the subscribe
 * handler.
 */
public final class MqttBiConsumer implements BiConsumer {
   public final int kind;
   public final ResultCallback callback;

   public MqttBiConsumer(ResultCallback callback, int kind) {
      this.kind = kind;
      this.callback = callback;
   }

   @Override
   public final void accept(Object t, Object u) {
      switch (this.kind) {
         case 0:
            MqttClientManager.onConnectComplete(this.callback, t, u);
            break;
         default:
            MqttClientManager.onSubscribeComplete(this.callback, t, u);
      }

   }
}
