package com.zenrorel.mqtt;

import com.hivemq.client.internal.mqtt.MqttBlockingClient;
import com.hivemq.client.internal.mqtt.datatypes.MqttUserPropertiesImplBuilder;
import com.hivemq.client.internal.mqtt.message.disconnect.MqttDisconnect;
import com.hivemq.client.internal.mqtt.message.subscribe.MqttSubscribeBuilder;
import com.hivemq.client.internal.mqtt.message.subscribe.mqtt3.Mqtt3SubscribeViewBuilder;
import com.hivemq.client.internal.mqtt.message.unsubscribe.MqttUnsubscribeBuilder;
import com.hivemq.client.internal.mqtt.message.unsubscribe.mqtt3.Mqtt3UnsubscribeViewBuilder;
import com.hivemq.client.internal.mqtt.mqtt3.Mqtt3AsyncClientView;
import com.hivemq.client.mqtt.datatypes.MqttTopicFilter;
import com.hivemq.client.mqtt.mqtt3.message.subscribe.Mqtt3Subscription;
import com.hivemq.client.mqtt.mqtt5.datatypes.Mqtt5UserProperty;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish;
import com.hivemq.client.mqtt.mqtt5.message.subscribe.Mqtt5Subscription;

import java.util.function.Consumer;

/**
 * One Consumer class for several callbacks. kind picks the action and the types that target and
 * the argument are cast to, so a mismatched pair fails with ClassCastException on the first
 * accept.
 */
public final class MqttConsumer implements Consumer {
   public final int kind;
   public final Object target;

   public MqttConsumer(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void accept(Object t) {
      switch (this.kind) {
         case 0:
            // For kind 0, target is the manager instance that receives the publish.
            MqttClientManager.onPublishReceived((MqttClientManager)this.target, (Mqtt5Publish)t);
            break;
         case 1:
            ((MqttBlockingClient)this.target).disconnect((MqttDisconnect)t);
            break;
         case 2:
            ((MqttUserPropertiesImplBuilder)this.target).add((Mqtt5UserProperty)t);
            break;
         case 3:
            ((MqttSubscribeBuilder)this.target).addSubscription((Mqtt5Subscription)t);
            break;
         case 4:
            ((Mqtt3SubscribeViewBuilder)this.target).addSubscription((Mqtt3Subscription)t);
            break;
         case 5:
            Mqtt3AsyncClientView.a((Consumer)this.target, (Mqtt5Publish)t);
            break;
         case 6:
            ((MqttUnsubscribeBuilder)this.target).addTopicFilter((MqttTopicFilter)t);
            break;
         // Every kind above 6 lands here.
         default:
            ((Mqtt3UnsubscribeViewBuilder)this.target).addTopicFilter((MqttTopicFilter)t);
      }

   }
}
