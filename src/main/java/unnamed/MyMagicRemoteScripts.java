/*
 * Builds JavaScript sources that a caller evaluates in the portal page to read its state and type
 * one to four digits. STATE yields an object whose pin field reports an active PIN prompt and
 * whose full field reports fullscreen playback with no prompt or dialog open. digits() builds a
 * call whose pinExpected argument should be the pin value read earlier from STATE. The script
 * answers 'expired' when the prompt has appeared or closed since then, so digits never go to the
 * wrong place.
 */
package unnamed;

public final class MyMagicRemoteScripts {
    /**
     * Left uninvoked so digits() can append arguments. It returns 'invalid' for a bad string or
     * more than four characters already entered, 'unavailable' when no handler or dispatch target
     * exists, and 'rejected' when the prompt stays active after Enter; otherwise it returns 'ok'.
     * The PIN branch sends one Backspace (8) per character already typed, then each digit's char
     * code ("42" sends 52 and 50), then Enter (13). Otherwise each digit goes to the focused
     * element as keydown, as keypress only when keydown was not cancelled, and as keyup.
     */
    private static final String DIGITS =
            "(function (digits, wasPin) {\n" +
            "    if (!/^[0-9]{1,4}$/.test(digits)) return 'invalid';\n" +
            "    var pin = typeof parentLockBox !== 'undefined' && parentLockBox.plbActive === true;\n" +
            "    if (pin !== wasPin) return 'expired';\n" +
            "    function event(code) {\n" +
            "        return {keyCode:code, which:code, charCode:code, altKey:false, ctrlKey:false,\n" +
            "            shiftKey:false, preventDefault:function(){}, stopPropagation:function(){}};\n" +
            "    }\n" +
            "    if (pin) {\n" +
            "        if (typeof parentLockBox.plbDriver !== 'function') return 'unavailable';\n" +
            "        // Reuse the portal's existing PIN handler. Never read the correct PIN,\n" +
            "        // change access rules, log digits, or call the protected action directly.\n" +
            "        var count = String(parentLockBox.str_inp_ParentCode || '').length;\n" +
            "        if (count > 4) return 'invalid';\n" +
            "        for (var j = 0; j < count; j++) parentLockBox.plbDriver(event(8));\n" +
            "        for (var i = 0; i < digits.length; i++) parentLockBox.plbDriver(event(digits.charCodeAt(i)));\n" +
            "        parentLockBox.plbDriver(event(13));\n" +
            "        return parentLockBox.plbActive ? 'rejected' : 'ok';\n" +
            "    }\n" +
            "    // Correct numeric charCode: the old injector uses a string for charCode.\n" +
            "    // Normal DOM events retain portal navigation and input behavior.\n" +
            "    var target = document.activeElement || document.body;\n" +
            "    if (!target || typeof target.dispatchEvent !== 'function') return 'unavailable';\n" +
            "    function fire(name, code) {\n" +
            "        var e = document.createEvent('Events');\n" +
            "        e.initEvent(name, true, true);\n" +
            "        var values = event(code);\n" +
            "        for (var key in values) {\n" +
            "            if (typeof values[key] !== 'function') {\n" +
            "                try { Object.defineProperty(e, key, {value:values[key]}); }\n" +
            "                catch (_) { e[key] = values[key]; }\n" +
            "            }\n" +
            "        }\n" +
            "        return target.dispatchEvent(e);\n" +
            "    }\n" +
            "    for (var k = 0; k < digits.length; k++) {\n" +
            "        var code = digits.charCodeAt(k);\n" +
            "        if (fire('keydown', code)) fire('keypress', code);\n" +
            "        fire('keyup', code);\n" +
            "    }\n" +
            "    // Channel selection already has its own timeout; do not inject an extra OK.\n" +
            "    return 'ok';\n" +
            "})\n";

    /**
     * Invoked at once, so evaluating it yields the object. full needs cur_mode to equal one of
     * three mode globals that exist as numbers, and an active PIN or any truthy modal check forces
     * full to false.
     */
    public static final String STATE =
            "(function () {\n" +
            "    var pin = typeof parentLockBox !== 'undefined' && parentLockBox.plbActive === true;\n" +
            "    var full = false;\n" +
            "    if (typeof cur_mode === 'number') {\n" +
            "        full = (typeof tvPlayer_mode === 'number' && cur_mode === tvPlayer_mode) ||\n" +
            "            (typeof arcTvMode === 'number' && cur_mode === arcTvMode) ||\n" +
            "            (typeof video_pleyer_mode === 'number' && cur_mode === video_pleyer_mode);\n" +
            "    }\n" +
            "    var modal = (typeof individualSettingsBox !== 'undefined' && individualSettingsBox.plcbActive) ||\n" +
            "        (typeof dialogBox !== 'undefined' && dialogBox.dbActive) ||\n" +
            "        (typeof document !== 'undefined' && typeof document.querySelector === 'function' && document.querySelector('.dialogBoxBG'));\n" +
            "    return { pin: pin, full: full && !pin && !modal };\n" +
            "}())\n";

    /**
     * The check is repeated in Java because digits is spliced between single quotes in the script,
     * and only one to four ASCII digits may go there; a null string throws from matches. For
     * example, digits("42", false) returns DIGITS followed by ('42',false).
     */
    public static String digits(String digits, boolean pinExpected) {
        if (!digits.matches("[0-9]{1,4}")) throw new IllegalArgumentException("digits");
        return DIGITS + "('" + digits + "'," + pinExpected + ")";
    }
}
