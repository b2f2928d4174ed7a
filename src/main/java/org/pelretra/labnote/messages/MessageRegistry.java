/*
 * Maps the wire names of messages to their classes and back, so a reader can create the right
 * message from a received name and a writer can find the name for a message. Both maps are static
 * and filled in the static initializer before any lookup; registerMessageType keeps them in step.
 * Request and answer usually share a name with '?' marking the request, as with 'limsquery?' and
 * 'limsquery', though not every pair follows it.
 */
package org.pelretra.labnote.messages;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MessageRegistry {
	/**
	 * Wire name to class; used when receiving to create a message instance.
	 */
	private static Map<String, Class<? extends Message>> mapTypeMessage = 
		new HashMap<String, Class<? extends Message>>();
	/**
	 * Class to wire name; used when sending.
	 */
	private static Map<Class<? extends Message>, String> mapMessageType = 
		new HashMap<Class<? extends Message>, String>();
	
	// lists all possible message types, used because we cannot ask java for all Message classes
	
	static {
		// Every class that can travel must be registered here, since a name with no entry cannot
		// be turned into a message. Each name and each class should appear once: a repeated name
		// would replace the earlier class in one map while the other map kept both.
		registerMessageType("ok", MessageOK.class);
		registerMessageType("sessions", MessageSessionsInfoAnswer.class);
		registerMessageType("sessions?", MessageSessionsInfoRequest.class);
		
		registerMessageType("delete?", MessageDocumentDeleteRequest.class);
		registerMessageType("deleterev?", MessageDocumentRevisionDeleteRequest.class);
		
		registerMessageType("roles", MessageDownloadRolesAnswer.class);
		registerMessageType("roles?", MessageDownloadRolesRequest.class);
		
		registerMessageType("info", MessageDocumentInfoAnswer.class);
		registerMessageType("info?", MessageDocumentInfoRequest.class);
		
		registerMessageType("blob", MessageDownloadBlobAnswer.class);
		registerMessageType("blob?", MessageDownloadBlobRequest.class);
		
		registerMessageType("quit", MessageQuit.class);
		
		registerMessageType("uploadblob", MessageUploadBlobRequest.class);
		registerMessageType("uploadblobreply", MessageUploadBlobAnswer.class);
		registerMessageType("uploaddocument", MessageUploadDocumentAnswer.class);
		registerMessageType("uploaddocument?", MessageUploadDocumentRequest.class);
		
		registerMessageType("revisionmap", MessageDocumentRevisionMapAnswer.class);
		registerMessageType("revisionmap?", MessageDocumentRevisionMapRequest.class);
		
		registerMessageType("profileupdate", MessageProfileUpdate.class);
		registerMessageType("profile?", MessageProfileDownloadRequest.class);
		registerMessageType("profilelist?", MessageProfileListRequest.class);
		registerMessageType("profilelist", MessageProfileListAnswer.class);
		
		registerMessageType("notificationupdate", MessageNotificationUpdate.class);
		registerMessageType("notificationupdate?", MessageNotificationUpdateRequest.class);
		registerMessageType("notificationshouldupdate", MessageNotificationShouldUpdate.class);
		
		registerMessageType("permissionerror", MessageErrorPermission.class);
		registerMessageType("internalerror", MessageErrorInternal.class);
		registerMessageType("unknownmessage", MessageErrorUnsupportedMessage.class);
		
		registerMessageType("roleperm", MessageDownloadRolePermissionsAnswer.class);
		registerMessageType("roleperm?", MessageDownloadRolePermissionsRequest.class);
		registerMessageType("docperm", MessageDownloadDocumentPermissionsAnswer.class);
		registerMessageType("docperm?", MessageDownloadDocumentPermissionsRequest.class);
		registerMessageType("uploaddocperm?", MessageSetDocumentPermissions.class);
		registerMessageType("uploadroleperm?", MessageSetRolePermissions.class);
		
		registerMessageType("limsquery?", MessageLimsNaturalQueryRequest.class);
		registerMessageType("limscolumnquery?", MessageLimsColumnQueryRequest.class);
		registerMessageType("limsquery", MessageLimsQueryAnswer.class);
		registerMessageType("limstablelist?", MessageLimsTableListRequest.class);
		registerMessageType("limstablelist", MessageLimsTableListAnswer.class);
		registerMessageType("limstablelastupdated?", MessageLimsTableLastUpdatedRequest.class);
		registerMessageType("limstablelastupdated", MessageLimsTableLastUpdatedAnswer.class);
		
		registerMessageType("limscache?",MessageLimsCacheRequest.class);
		registerMessageType("limscache",MessageLimsCacheAnswer.class);
	}
	
	public static void registerMessageType(String type,Class<? extends Message> cl) {
		mapTypeMessage.put(type, cl);
		mapMessageType.put(cl, type);
	}
	
	public static String getTypeForClass(Message msg) {
		// The lookup uses the exact runtime class, so an unregistered subclass of a registered
		// class yields null.
		return mapMessageType.get(msg.getClass());
	}

	public static Message getMessageInstanceForType(String t) throws IOException {
		try {
			// An unknown name gives a null class, whose newInstance call throws; that, like a
			// class without an accessible no-argument constructor, surfaces as IOException naming
			// the type.
			Message msg = mapTypeMessage.get(t).newInstance();
			return msg;
		} catch (Exception e) {
			throw new IOException("Unable to create message class for type "+t);
		}
	}
	
	public static Set<Class<? extends Message>> getClasses() {
		// Returns the map's live key set, which reflects later registrations.
		return mapMessageType.keySet();
	}
}
