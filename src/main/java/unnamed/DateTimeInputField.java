package unnamed;

/**
 * A resizable input field that also takes dates (inputMode 3, "YYYY/MM/DD") and times
 * (inputMode 4, "HH:MM"): separators are added as the digits come in.
 */
public class DateTimeInputField extends ResizableTextItem {

    /**
     * Adds "/" after the year and the month, e.g. "2024" gives "2024/" and "2024121" gives
     * "2024/12/1". Complete pads a one-digit month or day with 0. Anything but digits is dropped.
     */
    public String formatDate(String value, boolean complete) {
        String digits = digitsOf(value, 8);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            sb.append(digits.charAt(i));
            if ((i == 3 || i == 5) && (i < digits.length() - 1 || !complete)) {
                sb.append('/');
            }
        }
        if (complete && digits.length() == 7) {
            sb.insert(sb.length() - 1, '0');
        }
        return sb.toString();
    }

    /**
     * Adds ":" after the hours, e.g. "12" gives "12:" and "123" gives "12:3". Complete pads to
     * "HH:MM", e.g. "9" gives "09:00".
     */
    public String formatTime(String value, boolean complete) {
        String digits = digitsOf(value, 4);
        if (complete) {
            if (digits.length() == 1) {
                digits = "0" + digits + "00";
            } else if (digits.length() == 3) {
                digits = digits + "0";
            } else if (digits.length() == 2) {
                digits = digits + "00";
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            sb.append(digits.charAt(i));
            if (i == 1 && (digits.length() > 2 || !complete)) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    private static String digitsOf(String value, int max) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length() && sb.length() < max; i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
