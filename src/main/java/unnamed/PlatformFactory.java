package unnamed;

public final class PlatformFactory {

	// The optional support classes are loaded by name so that devices
	// without the matching APIs never link them.
	public static ContactSearch createPimSupport() {
		ContactSearch contactSearch = null;
		try {
			String pimVersion;
			// A missing property, an empty one or the literal text "null" all count as no PIM
			// support.
			if ((pimVersion = System
					.getProperty("microedition.pim.version")) == null
					|| pimVersion.length() == 0
					|| pimVersion.toLowerCase().equals("null"))
				return null;
			if (Class.forName("javax.microedition.pim.PIM") == null)
				return null;
		} catch (Exception e) {
			return null;
		}
		// ContactSearch is instantiated only after the PIM API is found. Any failure returns null.
		try {
			contactSearch = (ContactSearch) Class.forName(
					"unnamed.ContactSearch").newInstance();
		} catch (Exception e) {
		}
		return contactSearch;
	}

	public static SmsSender createMessagingSupport() {
		SmsSender smsSender = null;
		try {
			if (Class.forName("javax.wireless.messaging.Message") == null)
				return null;
		} catch (Exception e) {
			return null;
		}
		// A failed instantiation is printed, and null is returned.
		try {
			smsSender = (SmsSender) Class.forName(
					"unnamed.SmsSender").newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return smsSender;
	}
}
