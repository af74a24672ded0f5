/*
 * Forwards each disconnect event from the MQTT client library unchanged to MqttClientManager's
 * static handleDisconnected method.
 */
package com.zenrorel.mqtt;

import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedListener;

public final class DisconnectListener implements MqttClientDisconnectedListener {

   @Override
   public final void onDisconnected(MqttClientDisconnectedContext context) {
      MqttClientManager.handleDisconnected(context);
   }
}
