package com.dornevan.dal;

/**
 * The user's role in a company, as the one character the server sends in a company's UserType.
 */
public final class UserType {

	public static final char SUPERUSER = 'S';
	public static final char ADMINISTATOR = 'A';
	public static final char MANAGER = 'M';
	public static final char USER = 'U';
	public static final char GUEST = 'G';
	public static final char INTERNAL = 'I';
	/** No role known: the value of a company whose UserType was never read. */
	public static final char UNKNOWN = '\0';

	private UserType() {
	}
}
