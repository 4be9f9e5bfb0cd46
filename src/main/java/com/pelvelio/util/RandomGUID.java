package com.pelvelio.util;

import java.util.UUID;

/**
 * A new random GUID, given by toString.
 */
public class RandomGUID {
	private final String guid = UUID.randomUUID().toString();

	@Override
	public String toString() {
		return guid;
	}
}
