/*
 * Result of the notification subscription call, with no fields of its own; toString prints only
 * the inherited success and error fields.
 */
package ru.dalnedor.otf.core.model.response;

public class SubscribeOnIikoNotificationResponse extends CommonResult {
	
	@Override
	public String toString() {

		return "SubscribeOnIikoNotificationResponse{" + 
				", success=" + success + 
				", errDescription='" + errDescription + '\'' + 
				", errorCode=" + errorCode +
				'}';
	}
	
}
