package org.pelretra.labnote.client.exception;

import java.io.IOException;

/**
 * The role lacks the permission for the request
 */
public class PermissionDeniedException extends IOException {
	private static final long serialVersionUID = 1L;

	public PermissionDeniedException() {
		super("Permission denied");
	}
}
