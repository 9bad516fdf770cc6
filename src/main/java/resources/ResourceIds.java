/*
 * Holds two integer identifiers as compile-time constants, which Java inlines into every class
 * that reads them.
 */
package resources;

public final class ResourceIds {
	public static final int primaryId = 0x7f0a0002;
	public static final int secondaryId = 0x7f0a0017;
}
