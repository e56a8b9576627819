/*
 * Backs a scriptable multi-line text input: values from script tables are kept in the inherited
 * key/value map, and a TextAreaView is built from that map on demand and kept in step with later
 * changes. The three-table constructor copies recognised keys into the map without touching any
 * view. getWidget then builds and configures the view and switches widgetState from
 * KONY_WIDGET_BACKUP to KONY_WIDGET_RESTORE, after which setTable also passes changes to
 * propertyChanged and applyProperty maps each key onto the view. cleanup writes the visible text
 * back to the map, or discards it when isSensitiveText is set, then drops the view and returns to
 * backup state. Keys are compared by identity after intern(), which works because the key
 * constants are initialised from string literals.
 */
package com.solvavo.api.ui;

import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.SkinUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import widgetdata.AutomationSession;
import widgetdata.SegUIDataChangeListener;
import widgetdata.SegUIWidgetDataChangeHolder;

/**
 * Each instance holds at most one TextAreaView at a time, in textAreaView, and only while in
 * restore state.
 */
public final class TextAreaWidget extends LuaWidget {

    /**
     * Builds from a single config table together with WidgetDefaults.get(); none of the per-key
     * copying in the three-table constructor runs on this path.
     */
    public TextAreaWidget(LuaTable widgetConfigTable) {

        super(widgetConfigTable, WidgetDefaults.get());
    }

    /**
     * Null until getWidget builds the view in backup state, and null again after cleanup, so code
     * that uses it without a check must only run in KONY_WIDGET_RESTORE.
     */
    TextAreaView textAreaView = null;

    /**
     * Runs the implicit no-argument superclass constructor and then the field initializers, so the
     * clone gets its own listener objects bound to itself.
     */
    private TextAreaWidget(TextAreaWidget copy) {

        super.list = new Vector<Object>(copy.list);
        super.map = new Hashtable<Object, Object>(copy.map);
        // setTable and cleanup call clear() on the stored RawBytes in place, so the clone stores
        // copy() of the source's instance instead of sharing it.
        if (super.map.get(TEXT) instanceof RawBytes) {
            super.map.put(TEXT, ((RawBytes) super.map.get(TEXT)).copy());
        }
        super.retainContentAlignment = copy.retainContentAlignment;
        // Copied so the clone's setTable, applyProperty and cleanup treat TEXT as sensitive in the
        // same way as the source.
        sensitiveText = copy.sensitiveText;
    }

    /**
     * Kept exactly as passed; the constructor may later replace its local platformAttribs with an
     * empty table, but this field keeps the original, which can be null.
     */
    private LuaTable attributes, layoutAttributes, platformAttributes;

    public TextAreaWidget(LuaTable attributes, LuaTable layoutAttribs,
            LuaTable platformAttribs) {

        // The second argument is the combined entry count of the three tables, with a null table
        // counting as zero; for example tables of 5, null and 2 entries give 7.
        super(0,
                ((attributes != null) ? attributes.map.size() : 0)
                        + ((layoutAttribs != null) ? layoutAttribs.map.size()
                                : 0)
                        + ((platformAttribs != null) ? platformAttribs.map
                                .size() : 0), 1.0f, true);
        this.attributes = attributes;
        this.layoutAttributes = layoutAttribs;
        this.platformAttributes = platformAttribs;

        // Keys that exist only in the platform table, mostly event handlers, are copied into the
        // widget map before init runs, under the same names as ordinary attributes.
        if (platformAttribs != null) {
            Object value;
            if ((value = platformAttribs.getTable(PLACEHOLDER_SKIN)) != LuaNil.nil) {
                super.setTable(PLACEHOLDER_SKIN, value);
            }
            if ((value = platformAttribs.getTable(BEGIN_EDITING_EVENT)) != LuaNil.nil) {
                super.setTable(BEGIN_EDITING_EVENT, value);
            }
            if ((value = platformAttribs.getTable(END_EDITING_EVENT)) != LuaNil.nil) {
                super.setTable(END_EDITING_EVENT, value);
            }
            if ((value = platformAttribs.getTable(AUTO_SUGGESTIONS)) != LuaNil.nil) {
                super.setTable(AUTO_SUGGESTIONS, value);
            }
            if ((value = platformAttribs.getTable(KEYBOARD_DID_HIDE_EVENT)) != LuaNil.nil) {
                super.setTable(KEYBOARD_DID_HIDE_EVENT, value);
            }
            if ((value = platformAttribs.getTable(KEYBOARD_WILL_HIDE_EVENT)) != LuaNil.nil) {
                super.setTable(KEYBOARD_WILL_HIDE_EVENT, value);
            }
            if ((value = platformAttribs.getTable(KEYBOARD_DID_APPEAR_EVENT)) != LuaNil.nil) {
                super.setTable(KEYBOARD_DID_APPEAR_EVENT, value);
            }
            if ((value = platformAttribs.getTable(KEYBOARD_WILL_APPEAR_EVENT)) != LuaNil.nil) {
                super.setTable(KEYBOARD_WILL_APPEAR_EVENT, value);
            }
            if ((value = platformAttribs.getTable(BACK_KEY_PRESS_EVENT)) != LuaNil.nil) {
                super.setTable(BACK_KEY_PRESS_EVENT, value);
            }
        } else {
            // An empty table is used in place of null so that init and the
            // ATTR_WIDGET_PLATFORMSPECIFIC store at the end always receive a table; the null check
            // there is therefore always true.
            platformAttribs = new LuaTable(0, 0);
        }

        // keys which are used for initialization purpose
        super.setTable(ATTR_WIDGET_ID,
                attributes.getTable(LuaWidget.ATTR_WIDGET_ID));

        // attributes is read above without a null check, so this constructor requires a non-null
        // attributes table. The widget id is stored before init is called.
        super.init(attributes, layoutAttribs, platformAttribs);

        // Every store in this constructor goes through super.setTable, so the override's RawBytes
        // copying, handler capture and propertyChanged call do not run; the handler fields are
        // filled later by getWidget.
        Object value;
        // Set the widget skin
        if ((value = attributes.getTable(LuaWidget.ATTR_WIDGET_SKIN)) != LuaNil.nil) {
            super.setTable(LuaWidget.ATTR_WIDGET_SKIN, value);
        }

        // Set Focus skin
        if ((value = attributes.getTable(LuaWidget.ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil) {
            super.setTable(LuaWidget.ATTR_WIDGET_FOCUS_SKIN, value);
        }

        // Stored as given even when the text is sensitive; the isSensitiveText block further down
        // may replace it with a RawBytes wrapper.
        if ((value = attributes.getTable(TEXT)) != LuaNil.nil) {
            super.setTable(TEXT, value);
        }

        if ((value = attributes.getTable(MAX_TEXT_LENGTH)) != LuaNil.nil) {
            super.setTable(MAX_TEXT_LENGTH, value);
        }

        if ((value = attributes.getTable(TEXT_INPUT_MODE)) != LuaNil.nil) {
            super.setTable(TEXT_INPUT_MODE, value);
        } else {
            // Defaults to "A", which setTextInputMode maps to view mode 2.
            super.setTable(TEXT_INPUT_MODE, "A");
        }

        if ((value = attributes.getTable(KEY_BOARD_STYLE)) != LuaNil.nil) {
            super.setTable(KEY_BOARD_STYLE, value);
        }

        if ((value = attributes.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, value);
        } else {
            // The widget is visible unless the script says otherwise.
            super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
        }

        if ((value = attributes.getTable(SECURE_TEXT_ENTRY)) != LuaNil.nil) {
            super.setTable(SECURE_TEXT_ENTRY, value);
        }

        if ((value = attributes.getTable(DONE_EVENT)) != LuaNil.nil) {
            super.setTable(DONE_EVENT, value);
        }

        if ((value = attributes.getTable(TEXT_CHANGE_EVENT)) != LuaNil.nil) {
            super.setTable(TEXT_CHANGE_EVENT, value);
        }

        if ((value = attributes.getTable(NUMBER_OF_VISIBLE_LINES)) != LuaNil.nil) {
            super.setTable(NUMBER_OF_VISIBLE_LINES, value);
        }

        if ((value = attributes.getTable(AUTO_CAPITALIZE)) != LuaNil.nil) {
            super.setTable(AUTO_CAPITALIZE, value);
        }

        if ((value = attributes.getTable(PLACEHOLDER)) != LuaNil.nil) {
            super.setTable(PLACEHOLDER, value);
        }

        if ((value = attributes.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, value);
        }
        // The shadow keys are stored under literal names; applyProperty has no branch for them, so
        // later changes to them reach super.applyProperty.
        if ((value = attributes.getTable("shadowDepth")) != LuaNil.nil) {
            super.setTable("shadowDepth", value);
        }
        if ((value = attributes.getTable("shadowType")) != LuaNil.nil) {
            super.setTable("shadowType", value);
        }

        if ((value = attributes.getTable(RESTRICT_CHARACTERS_SET)) != LuaNil.nil) {
            super.setTable(RESTRICT_CHARACTERS_SET, value);
        }

        if ((value = attributes.getTable(ATTR_WIDGET_ENABLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ENABLE, value);
        }
        // A null result from CommonUtil.convertValue leaves sensitiveText at false; any other
        // result is cast to Boolean. The flag must be known before TEXT is converted just below.
        if ((value = attributes.getTable(IS_SENSITIVE_TEXT)) != LuaNil.nil) {
            super.setTable(IS_SENSITIVE_TEXT, value);
            Object returnVal = CommonUtil.convertValue(value, 0);
            if (returnVal != null) {
                sensitiveText = (Boolean) returnVal;
            }
            Object initialText = attributes.getTable(TEXT);
            // Only a String initial text is wrapped: its chars go into secureTextBytes, which
            // replaces the plain string stored under TEXT above. Later sensitive setTable calls
            // reuse this same buffer.
            if (sensitiveText && (initialText instanceof String)) {
                char[] textChars = ((String) initialText).toCharArray();
                secureTextBytes = new RawBytes(textChars, 1007, 0L);

                super.setTable(TEXT, secureTextBytes);

            }
        }
        // A null layout table skips all layout keys, and init still received the null table above.
        if (layoutAttribs != null) {
            if ((value = layoutAttribs.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ALIGNMENT, value);
            }

            if ((value = layoutAttribs.getTable(CONTENT_ALIGNMENT)) != LuaNil.nil) {
                super.setTable(CONTENT_ALIGNMENT, value);
            }

            if ((value = layoutAttribs.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, value);
            }

            if ((value = layoutAttribs.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, value);
            }

            if ((value = layoutAttribs.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, value);
            }

            if ((value = layoutAttribs.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, value);
            }
            if ((value = layoutAttribs.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, value);
            }
            if ((value = layoutAttribs.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_HEXPAND, value);
            }
        }

        if (platformAttribs != null) {
            super.setTable(ATTR_WIDGET_PLATFORMSPECIFIC, platformAttribs);
        }

    }

    /**
     * These keys are static Strings initialised from literals, so they are pooled instances; every
     * key test in this class uses == against an intern() result and relies on that.
     */
    private static String BACK_KEY_PRESS_EVENT = "onBackKeyPress";
    public static String TEXT = "text";
    private static String MAX_TEXT_LENGTH = "maxTextLength";
    public static String TEXT_INPUT_MODE = "textInputMode";
    private static String PLACEHOLDER = "placeholder";
    public static String KEY_BOARD_STYLE = "keyBoardStyle";
    public static String SECURE_TEXT_ENTRY = "secureTextEntry";
    public static String AUTO_CAPITALIZE = "autoCapitalize";
    private static String DONE_EVENT = "onDone";
    private static String TEXT_CHANGE_EVENT = "onTextChange";
    public static String NUMBER_OF_VISIBLE_LINES = "numberOfVisibleLines";
    private static String CONTENT_ALIGNMENT = "contentAlignment";
    private static String PLACEHOLDER_SKIN = "placeholderSkin";
    private static String BEGIN_EDITING_EVENT = "onBeginEditing";
    private static String END_EDITING_EVENT = "onEndEditing";
    private static String AUTO_SUGGESTIONS = "autoSuggestions";
    private static String RESTRICT_CHARACTERS_SET = "restrictCharactersSet";
    private static String IS_SENSITIVE_TEXT = "isSensitiveText";

    private static String KEYBOARD_WILL_APPEAR_EVENT = "onKeyboardWillAppear";
    private static String KEYBOARD_DID_APPEAR_EVENT = "onKeyboardDidAppear";
    private static String KEYBOARD_WILL_HIDE_EVENT = "onKeyboardWillHide";
    private static String KEYBOARD_DID_HIDE_EVENT = "onKeyboardDidHide";

    SegUIDataChangeListener segAddListener;

    /**
     * Script callbacks for keyboard and back-key events. Any non-null one makes applyProperty and
     * getWidget attach eventListener to the view; assigning nil stores LuaNil.nil, which still
     * counts as non-null.
     */
    Object keyboardWillAppearHandler, keyboardDidAppearHandler;
    Object keyboardWillHideHandler, keyboardDidHideHandler, backKeyPressHandler;
    /**
     * The begin and end editing handlers decide whether editingFocusListener is installed;
     * doneHandler is set together with doneFocusListener.
     */
    Object doneHandler = null, textChangeHandler, beginEditingHandler = null,
            endEditingHandler = null;
    /**
     * Set at construction or copy; it decides whether TEXT is held as RawBytes and whether cleanup
     * discards the text.
     */
    boolean sensitiveText = false;
    /**
     * secureTextBytes is the reusable buffer for sensitive String input; cleanup clears both
     * fields and sets them to null.
     */
    RawBytes secureTextBytes, textBytes;
    /**
     * Cached automation id, replaced by getUUID when the session changes.
     */
    private String uuid = null;

    @Override
    public final Object getTable(Object key) {

        // A non-String key throws ClassCastException here. When TEXT holds RawBytes, the caller
        // receives a script object of type kony.types.RawBytes built by KonyJSVM.createJSObject
        // from copy().getData(), never the stored instance itself.
        String keyStr = ((String) key).intern();
        if (keyStr == TEXT) {
            Object retVal = super.getTable(keyStr);
            if (retVal instanceof RawBytes) {
                retVal = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] { ((RawBytes) retVal).copy().getData() });
            }
            return retVal;
        } else {
            return super.getTable(keyStr);
        }
    }

    /**
     * Resolves the stored placeholderSkin, if any, into a PopupStyle. A nil skin gives a null
     * style, which clears any earlier placeholder skin on the view.
     */
    private void applyPlaceholder(Object value) {

        Object skinObject = super.getTable(PLACEHOLDER_SKIN);
        PopupStyle placeholderStyle = (skinObject != LuaNil.nil) ? SkinUtil.toSkin(skinObject)
                : null;
        applyPlaceholderSkin(value, placeholderStyle);
    }

    /**
     * Font size and colour come from the widget skin, or from a new default PopupStyle when there
     * is none, and are overridden by the placeholder skin when one is given. Requires textAreaView
     * to exist.
     */
    private void applyPlaceholderSkin(Object placeholder, PopupStyle placeholderStyle) {

        PopupStyle style = getSkin();

        if (style == null) {
            style = new PopupStyle();
        }

        float textSize = style.getFontSize();
        int textColor = style.getFontColor();

        if (placeholderStyle != null) {
            textAreaView.setPlaceholderSkin(placeholderStyle);
            textSize = placeholderStyle.getFontSize();
            textColor = placeholderStyle.getFontColor();
        } else {
            // If Placeholder skin not present, clear the earlier style.
            textAreaView.setPlaceholderSkin(null);
        }

        textAreaView.setPlaceholderColor(textColor);
        // When KonyMain.appSdkVersion is below 8200 the overload without a size is used, so the
        // size chosen above only takes effect at 8200 or higher.
        if (KonyMain.appSdkVersion < 8200) {
            textAreaView.setPlaceholder(placeholder.toString());
        } else {
            textAreaView.setPlaceholder(placeholder.toString(), textSize);
        }
    }

    @Override
    public final void setTable(Object key, Object value) {

        // The original key object, not keyStr, is passed on to super.setTable below; both are
        // equal strings.
        String keyStr = ((String) key).intern();
        if (keyStr == TEXT) {
            // store a copy of incoming RawBytes and clear the previously stored one
            if (value instanceof RawBytes) {
                value = ((RawBytes)value).copy();
                Object textValue = super.getTable(TEXT);
                if (textValue instanceof RawBytes) {
                    ((RawBytes) textValue).clear();
                }
            } else if (sensitiveText) {
                // Sensitive String input is never stored as a String: its chars are written into
                // the single secureTextBytes buffer, which is created on first use. Non-String
                // values such as nil are stored unchanged.
                if (value instanceof String) {
                    char[] textChars = ((String) value).toCharArray();
                    if (secureTextBytes != null) {
                        RawBytesUtil.setChars(secureTextBytes, textChars);
                    } else {
                        secureTextBytes = new RawBytes(textChars, 1007, 0L);
                    }
                    value = secureTextBytes;
                }
            }
        } else if (keyStr == KEYBOARD_DID_HIDE_EVENT) {
            // Handler fields are updated before the map store and before propertyChanged runs, so
            // they already hold the new value by then.
            keyboardDidHideHandler = value;
        } else if (keyStr == KEYBOARD_WILL_HIDE_EVENT) {
            keyboardWillHideHandler = value;
        } else if (keyStr == KEYBOARD_DID_APPEAR_EVENT) {
            keyboardDidAppearHandler = value;
        } else if (keyStr == KEYBOARD_WILL_APPEAR_EVENT) {
            keyboardWillAppearHandler = value;
        } else if (keyStr == BACK_KEY_PRESS_EVENT) {
            backKeyPressHandler = value;
        }

        super.setTable(key, value);
        // Changes made before getWidget or after cleanup only update the map; getWidget reads them
        // back when it builds the view.
        if (widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            propertyChanged(key, value);
        }
    }

    @Override
    protected final void applyProperty(
            Object key, Object value) {

        // Without a view nothing is applied; the map already holds the value.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        String keyStr = ((String) key).intern();

        // This test is separate from the chain below, so ATTR_WIDGET_ISVISIBLE also falls through
        // to super.applyProperty in the final else.
        if (keyStr == LuaWidget.ATTR_WIDGET_ISVISIBLE) {
            if ((value != null) && (value != LuaNil.nil)) {
                boolean visibility = ((Boolean) value).booleanValue();
                textAreaView.applyVisibility(toViewVisibility(visibility));
            }
        }

        if (keyStr == TEXT) {
            // The watcher and event listener are detached while the text is replaced, so the
            // programmatic setText does not reach them, and both are reattached on each path out
            // of this branch.
            textAreaView.removeTextWatcher(textWatcher);
            textAreaView.eventListener = null;
            if (value instanceof RawBytes) {
                // Sensitive bytes reach the view as a CharSequence from
                // RawBytesUtil.toCharSequence, with no String built. Non-sensitive RawBytes are
                // converted to text and take the common path below.
                if (sensitiveText) {
                    CharSequence data = RawBytesUtil.toCharSequence((RawBytes) value);
                    textAreaView.setText(data);
                    textAreaView.addTextWatcher(textWatcher);
                    textAreaView.eventListener = eventListener;
                    return;
                } else {
                    value = RawBytesUtil.toText((RawBytes) value);
                }
            }
            // nil or null empties the view; any other non-String value is shown through
            // toString(), so a Double 3.0 shows as "3.0".
            Object textObj = (value == LuaNil.nil || value == null) ? "" : value;
            if (textObj instanceof String) {
                textAreaView.setText((String) textObj);
            } else {
                textAreaView.setText(textObj.toString());
            }
            textAreaView.addTextWatcher(textWatcher);
            textAreaView.eventListener = eventListener;
        } else if (keyStr == MAX_TEXT_LENGTH) {
            // Expects a Double; intValue truncates, so 140.9 gives a limit of 140.
            int maxLength = ((Double) value).intValue();
            textAreaView.setMaxLength(maxLength);
        } else if (keyStr == LuaWidget.ATTR_WIDGET_SKIN) {
            // A nil skin clears the view's skin, but a value that SkinUtil.toSkin cannot turn into
            // a style leaves the current skin in place. The focus skin branch below follows the
            // same rule.
            if ((value != null) && (value != LuaNil.nil)) {
                PopupStyle textAreaStyle = SkinUtil.toSkin(value);
                if (textAreaStyle != null) {
                    setSkin(textAreaStyle);
                }
            } else {
                setSkin(null);
            }
        } else if (keyStr == LuaWidget.ATTR_WIDGET_FOCUS_SKIN) {
            if ((value != null) && (value != LuaNil.nil)) {
                PopupStyle textAreaFocusStyle = SkinUtil.toSkin(value);
                if (textAreaFocusStyle != null) {
                    setFocusSkin(textAreaFocusStyle);
                }
            } else {
                setFocusSkin(null);
            }
        } else if (keyStr == PLACEHOLDER) {
            if ((value != null) && (value != LuaNil.nil)) {
                applyPlaceholder(value);
            }
        } else if (keyStr == PLACEHOLDER_SKIN) {
            // Changing only the skin re-applies the stored placeholder text together with it,
            // using "" when no placeholder is stored; a nil skin passes a null style, which clears
            // the placeholder skin.
            Object placeholderObject = super.getTable(PLACEHOLDER);
            Object placeholderText = (placeholderObject != LuaNil.nil) ? placeholderObject : "";
            PopupStyle style = null;
            if ((value != null) && (value != LuaNil.nil)) {
                style = SkinUtil.toSkin(value);
            }
            textAreaView.setPlaceholderSkin(style);
            applyPlaceholderSkin(placeholderText, style);
        } else if (keyStr == TEXT_INPUT_MODE) {
            if ((value != null) && (value != LuaNil.nil)) {
                setTextInputMode(value);
            }
        } else if (keyStr == ATTR_WIDGET_ALIGNMENT) {
            if ((value != null) && (value != LuaNil.nil)) {
                setContentAlignmentValue(value);
            }
        } else if (keyStr == LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT) {
            // Weight only takes effect once setWeight has set weightEnabled; setWeight reads the
            // stored value itself, so value is only checked for presence here.
            if ((value != null) && (value != LuaNil.nil)&&(weightEnabled)){
                setWeight();
                textAreaView.relayout();
            }
        } else if (keyStr == KEY_BOARD_STYLE) {
            if ((value != null) && (value != LuaNil.nil)) {
                int keyboardType = ((Double) value).intValue();
                textAreaView.setKeyboardStyle(keyboardType);
            }
        } else if (keyStr == AUTO_CAPITALIZE) {
            if ((value != null) && (value != LuaNil.nil)) {
                int autoCap = ((Double) value).intValue();
                textAreaView.setAutoCapitalize(autoCap);
            }
        } else if (keyStr == DONE_EVENT) {
            if ((value != null) && (value != LuaNil.nil)) {
                doneHandler = value;
                // onDone always installs doneFocusListener and replaces any focus listener,
                // whereas the editing branches below only install editingFocusListener when no
                // focus listener is set yet.
                textAreaView.setOnFocusChangeListener(doneFocusListener);
            }
        } else if (keyStr == BEGIN_EDITING_EVENT && value != LuaNil.nil) {
            if ((value != null) && (value != LuaNil.nil)) {
                beginEditingHandler = value;
                if (textAreaView.getOnFocusChangeListener() == null) {
                    textAreaView
                            .setOnFocusChangeListener(editingFocusListener);
                }
            }
        } else if (keyStr == END_EDITING_EVENT && value != LuaNil.nil) {
            if ((value != null) && (value != LuaNil.nil)) {
                endEditingHandler = value;
                if (textAreaView.getOnFocusChangeListener() == null) {
                    textAreaView
                            .setOnFocusChangeListener(editingFocusListener);
                }
            }
        } else if (keyStr == TEXT_CHANGE_EVENT) {
            if ((value != null) && (value != LuaNil.nil)) {
                textChangeHandler = value;
            }
        } else if (keyStr == ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
            textAreaView.setMargins(convertMarginsToPixels(value, parentWidget));
            textAreaView.relayout();
        } else if (keyStr == ATTR_WIDGET_PADDING && value != LuaNil.nil) {
            textAreaView.setPaddings(convertPaddingToPixels(value, parentWidget));
            // Under a flex parent whose layout is not done yet, refreshLayout is called and
            // relayout is skipped.
            if (isParentTypeFlex() && !widgetView.isLayoutDone()) {
                textAreaView.refreshLayout();
                return;
            }
            textAreaView.relayout();
        } else if (keyStr == CONTENT_ALIGNMENT && value != LuaNil.nil) {
            // The value is first mirrored for right-to-left layouts, then read as a 3x3 grid
            // numbered row by row: 1 to 3 top, 4 to 6 middle, 7 to 9 bottom, each left, centre,
            // right. For example 4 gives LEFT|CENTER_VERTICAL; any other number centres the
            // content.
            int textAlignment = swapContentAlignmentForRTL(((Double) value).intValue());
            switch (textAlignment) {
            case 8:
                textAreaView.setContentAlignment(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;
            case 7:
                textAreaView.setContentAlignment(Gravity.LEFT | Gravity.BOTTOM);
                break;
            case 9:
                textAreaView.setContentAlignment(Gravity.RIGHT | Gravity.BOTTOM);
                break;
            case 5:
                textAreaView.setContentAlignment(Gravity.CENTER);
                break;
            case 4:
                textAreaView.setContentAlignment(Gravity.LEFT
                        | Gravity.CENTER_VERTICAL);
                break;
            case 6:
                textAreaView.setContentAlignment(Gravity.RIGHT
                        | Gravity.CENTER_VERTICAL);
                break;
            case 2:
                textAreaView.setContentAlignment(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                break;
            case 1:
                textAreaView.setContentAlignment(Gravity.TOP | Gravity.LEFT);
                break;
            case 3:
                textAreaView.setContentAlignment(Gravity.TOP | Gravity.RIGHT);
                break;
            default:
                textAreaView.setContentAlignment(Gravity.CENTER);
            }
        } else if (keyStr == LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
            if (value instanceof LuaTable) {
                LuaTable accessibilityConfig = (LuaTable) value;
                // The description is built from the config and the text currently in the view. A
                // nil or null config clears it; any other non-table value is ignored.
                String accessibilityContentDesc = getAccessibilityText(
                        accessibilityConfig, textAreaView.getCharacters());
                textAreaView.setAccessibilityText(accessibilityContentDesc);
            } else if (value == null || value == LuaNil.nil) {
                textAreaView.setAccessibilityText("");
            }
        } else if (keyStr == AUTO_SUGGESTIONS && value != LuaNil.nil) {
            textAreaView.setAutoSuggestions((Boolean)value);
        } else if (keyStr == RESTRICT_CHARACTERS_SET) {
            // Null, nil or the empty-string literal removes the restriction; any other value must
            // be a String.
            if ((value != null) && (value != LuaNil.nil) && value != "") {
                textAreaView.setRestrictedCharacters((String) value);
            } else {
                textAreaView.setRestrictedCharacters(null);
            }
        } else if (keyStr == KEYBOARD_DID_HIDE_EVENT || keyStr == KEYBOARD_WILL_HIDE_EVENT
                || keyStr == KEYBOARD_DID_APPEAR_EVENT || keyStr == KEYBOARD_WILL_APPEAR_EVENT
                || keyStr == BACK_KEY_PRESS_EVENT) {
            // The listener is attached as soon as any of the five handlers is set; this branch
            // never detaches it.
            if (keyboardWillAppearHandler != null || keyboardDidAppearHandler != null
                    || keyboardWillHideHandler != null || keyboardDidHideHandler != null
                    || backKeyPressHandler != null) {
                textAreaView.eventListener = eventListener;
            }
        } else {
            super.applyProperty(keyStr, value);
        }
    }

    /**
     * Instance initializers run before every constructor body, the private copy constructor
     * included, so each widget has its own listener objects referring to it from construction on.
     */
    private View.OnFocusChangeListener doneFocusListener = new TextAreaDoneListener(this);

    private TextWatcher textWatcher = new TextAreaTextWatcher(this);

    private View.OnFocusChangeListener editingFocusListener = new TextAreaEditingListener(this);

    private TextAreaView.EventListener eventListener = new TextAreaEventListener(this);

    @Override
    public final View getWidget() {
        // The built root is cached in rootView, and later calls return it unchanged.
        if (rootView != null) {
            return rootView;
        }
        // The view is built only in backup state, and only from values held in the map, in the
        // fixed order below.
        if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            widgetView = textAreaView = new TextAreaView(KonyMain.getActContext(),
                    0);
            textAreaView.prepare();
            PopupStyle style = getSkin();
            if (style != null) {
                textAreaView.setSkin(style);
            } else {
                textAreaView.setSkin(null);
            }

            Object obj;
            // Set Focus skin
            if ((obj = super.getTable(LuaWidget.ATTR_WIDGET_FOCUS_SKIN)) != LuaNil.nil) {
                PopupStyle focusStyle = SkinUtil.toSkin(obj);
                if (focusStyle != null) {
                    textAreaView.setFocusSkin(focusStyle);
                }
            }
            // Text is set before textWatcher is added further down, so the initial text never
            // reaches the watcher.
            obj = super.getTable(TEXT);
            if (obj != LuaNil.nil) {
                if (obj instanceof String) {
                    textAreaView.setText((String) obj);
                } else if (obj instanceof RawBytes) {
                    if (sensitiveText) {
                        textAreaView.setText(RawBytesUtil.toCharSequence((RawBytes) obj));
                    } else {
                        textAreaView.setText(RawBytesUtil.toText((RawBytes) obj));
                    }
                } else {
                    textAreaView.setText(obj.toString());
                }
            }
            obj = super.getTable(MAX_TEXT_LENGTH);
            if (obj != LuaNil.nil) {
                int maxLength = ((Double) obj).intValue();
                textAreaView.setMaxLength(maxLength);
            }

            obj = super.getTable(TEXT_INPUT_MODE);
            if (obj != LuaNil.nil) {
                setTextInputMode(obj);
            }
            obj = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
            if (obj != LuaNil.nil) {
                boolean visibility = ((Boolean) obj).booleanValue();
                textAreaView.applyVisibility(toViewVisibility(visibility));
            }

            obj = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
            // The weight is truncated to an int only for this test: 0.5 gives 0 and blocks
            // horizontal expansion, while 1.0 or more allows it when hExpand is true.
            int weight = (obj != LuaNil.nil) ? (int) (((Double) obj)
                    .doubleValue()) : 0;

            if (weight > 0) {
                obj = super.getTable(LuaWidget.ATTR_WIDGET_HEXPAND);
                if ((obj != LuaNil.nil) && (((Boolean) obj).booleanValue())) {
                    textAreaView.setHExpand(true);
                }

            }

            // Vertical expansion does not depend on the weight.
            obj = super.getTable(LuaWidget.ATTR_WIDGET_VEXPAND);
            if ((obj != LuaNil.nil) && (((Boolean) obj).booleanValue())) {
                textAreaView.setVExpand(true);
            }

            obj = super.getTable(LuaWidget.ATTR_WIDGET_ALIGNMENT);
            if (obj != LuaNil.nil) {
                setContentAlignmentValue(obj);
            }

            obj = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN);
            if (obj != LuaNil.nil) {
                textAreaView.setMargins(convertMarginsToPixels(obj, parentWidget));
            }
            obj = super.getTable(LuaWidget.ATTR_WIDGET_PADDING);
            if (obj != LuaNil.nil) {
                textAreaView.setPaddings(convertPaddingToPixels(obj, parentWidget));
            }

            obj = super.getTable(PLACEHOLDER);
            if (obj != LuaNil.nil) {
                applyPlaceholder(obj);
            }

            // onDone is handled before the begin and end editing handlers, so with onDone set the
            // view already has doneFocusListener and editingFocusListener is not installed below.
            obj = super.getTable(DONE_EVENT);
            if (obj != LuaNil.nil) {
                doneHandler = obj;
                textAreaView
                        .setOnFocusChangeListener(doneFocusListener);
            }

            obj = super.getTable(KEY_BOARD_STYLE);
            if (obj != LuaNil.nil) {
                int keyboardType = ((Double) obj).intValue();
                textAreaView.setKeyboardStyle(keyboardType);
            }

            obj = super.getTable(AUTO_CAPITALIZE);
            if (obj != LuaNil.nil) {
                int autoCap = ((Double) obj).intValue();
                textAreaView.setAutoCapitalize(autoCap);
            }

            obj = super.getTable(AUTO_SUGGESTIONS);
            if (obj != LuaNil.nil) {
                textAreaView.setAutoSuggestions((Boolean)obj);
            }

            // secureTextEntry set to true forces mode "P" after textInputMode has been applied
            // above, so it takes precedence; false leaves the mode as it was set.
            obj = super.getTable(SECURE_TEXT_ENTRY);
            if (obj != LuaNil.nil) {
                if ((Boolean) obj) {
                    this.setTextInputMode("P");
                }
            }

            obj = super.getTable(TEXT_CHANGE_EVENT);
            if ((obj != LuaNil.nil)) {
                textChangeHandler = obj;
            }

            obj = super.getTable(NUMBER_OF_VISIBLE_LINES);
            if (obj != LuaNil.nil) {
                int numberOfLines = ((Double) obj).intValue();
                textAreaView.setNumberOfLines(numberOfLines);
            }

            // Same right-to-left swap and 3x3 grid as the contentAlignment branch of
            // applyProperty.
            obj = super.getTable(CONTENT_ALIGNMENT);
            if (obj != LuaNil.nil) {
                int textAlignment = ((Double) obj).intValue();
                textAlignment = swapContentAlignmentForRTL(textAlignment);

                switch (textAlignment) {
                case 8:
                    textAreaView.setContentAlignment(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    break;
                case 7:
                    textAreaView.setContentAlignment(Gravity.LEFT | Gravity.BOTTOM);
                    break;
                case 9:
                    textAreaView.setContentAlignment(Gravity.RIGHT | Gravity.BOTTOM);
                    break;
                case 5:
                    textAreaView.setContentAlignment(Gravity.CENTER);
                    break;
                case 4:
                    textAreaView.setContentAlignment(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    break;
                case 6:
                    textAreaView.setContentAlignment(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;
                case 2:
                    textAreaView.setContentAlignment(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    break;
                case 1:
                    textAreaView.setContentAlignment(Gravity.TOP | Gravity.LEFT);
                    break;
                case 3:
                    textAreaView.setContentAlignment(Gravity.TOP | Gravity.RIGHT);
                    break;
                default:
                    textAreaView.setContentAlignment(Gravity.CENTER);
                }
            }

            obj = super.getTable(BEGIN_EDITING_EVENT);
            if (obj != LuaNil.nil) {

                beginEditingHandler = obj;
            }

            obj = super.getTable(END_EDITING_EVENT);
            if (obj != LuaNil.nil) {
                endEditingHandler = obj;
            }

            // A handler that is nil or null does not count; either a begin or an end handler is
            // enough to install the listener.
            if (!(beginEditingHandler == null || beginEditingHandler == LuaNil.nil)
                    || !(endEditingHandler == null || endEditingHandler == LuaNil.nil)) {
                if (textAreaView.getOnFocusChangeListener() == null) {
                    textAreaView
                            .setOnFocusChangeListener(editingFocusListener);
                }
            }

            obj = super.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG);
            if (obj != LuaNil.nil) {
                if (obj instanceof LuaTable) {
                    LuaTable accessibilityConfig = (LuaTable) obj;
                    String accessibilityContentDesc = getAccessibilityText(
                            accessibilityConfig, textAreaView.getCharacters());
                    textAreaView.setAccessibilityText(accessibilityContentDesc);
                }
            }

            // Unlike applyProperty, any stored value here is cast to String and passed on.
            obj = super.getTable(RESTRICT_CHARACTERS_SET);
            if (obj != LuaNil.nil) {
                textAreaView.setRestrictedCharacters((String) obj);
            }

            textAreaView.addTextWatcher(textWatcher);

            // The state switches to restore before the calls below, because setEnabled and
            // setWeight only touch the view in restore state.
            widgetState = LuaWidget.KONY_WIDGET_RESTORE;

            obj = super.getTable(LuaWidget.ATTR_WIDGET_ENABLE);
            if (obj != LuaNil.nil) {
                setEnabled(((Boolean) obj).booleanValue());
            }
            // Weight is applied only when setWeight has already been called once, since that is
            // what sets weightEnabled.
            if(weightEnabled) {
                setWeight();
            }
            setWidgetEvents();
            if(KonyMain.widgetIdsEnabled) {
                setWidgetID(textAreaView.getView());
            }

            // Keyboard and back-key handlers are read back from the map here, because the
            // constructor stored them with super.setTable and never set these fields.
            obj = super.getTable(KEYBOARD_DID_HIDE_EVENT);
            if (obj != LuaNil.nil) {
                keyboardDidHideHandler = obj;
            }

            obj = super.getTable(KEYBOARD_WILL_HIDE_EVENT);
            if (obj != LuaNil.nil) {
                keyboardWillHideHandler = obj;
            }
            obj = super.getTable(KEYBOARD_DID_APPEAR_EVENT);
            if (obj != LuaNil.nil) {
                keyboardDidAppearHandler = obj;
            }
            obj = super.getTable(KEYBOARD_WILL_APPEAR_EVENT);
            if (obj != LuaNil.nil) {
                keyboardWillAppearHandler = obj;
            }

            obj = super.getTable(BACK_KEY_PRESS_EVENT);
            if (obj != LuaNil.nil) {
                backKeyPressHandler = obj;
            }

            if (keyboardWillAppearHandler != null || keyboardDidAppearHandler != null
                    || keyboardWillHideHandler != null || keyboardDidHideHandler != null
                    || backKeyPressHandler != null) {
                textAreaView.eventListener = eventListener;
            }
        }

        // Under a flex parent the root is textAreaView.getView() with flex layout applied;
        // otherwise the TextAreaView itself becomes the root.
        if (isParentTypeFlex()) {
            textAreaView.prepareForFlex();
            rootView = textAreaView.getView();
            applyFlexLayout();
        } else {
            textAreaView.prepareForBox();
            rootView = textAreaView;
        }

        return rootView;
    }

    public final void setFocus() {
        // Does nothing before the view exists. Window focus is dispatched to the view before it
        // requests focus.
        if (widgetState == KONY_WIDGET_RESTORE) {
            textAreaView.dispatchWindowFocusChanged(true);
            textAreaView.setFocus();
        }
    }

    public final void setVisibility(boolean visibility) {
        // Stored with super.setTable, so propertyChanged is not called; the view is updated
        // directly instead.
        super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, visibility);
        if (widgetState == KONY_WIDGET_RESTORE) {
            textAreaView.applyVisibility(toViewVisibility(visibility));
        }
    }

    public final LuaWidget createClone() {
        // The private constructor makes new top-level copies of the list and map, but the values
        // inside are shared with this widget, except sensitive text, which the clone gets its own
        // copy of. The view and the handler fields are not copied.
        TextAreaWidget cloneWidget = new TextAreaWidget(this);
        cloneWidget.copyProperties(this);
        cloneWidget.setSegUIWidgetType();
        // Visibility is applied again through setVisibility, which only reaches a view if the
        // clone is already in restore state.
        Object obj = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
        if ((obj != LuaNil.nil) && (obj != null)) {
            cloneWidget.setVisibility(((Boolean) obj).booleanValue());
        }
        // When the layout is not already swapped and flex properties must be mirrored for
        // right-to-left, the clone's left and right properties are swapped and its padding is
        // replaced through the clone's setTable override.
        if (!isLayoutSwaped
                && isMirroringFlexPropertiesRequiredForRTL()) {
            cloneWidget.swapLeftAndRightProperties();
            Object padding = cloneWidget.getTable(ATTR_WIDGET_PADDING);
            if (padding != LuaNil.nil) {
                Object swappedPadding = swapRTLPaddingValues(padding);
                cloneWidget.setTable(ATTR_WIDGET_PADDING, swappedPadding);
            }

        }
        return cloneWidget;
    }

    SegUIWidgetDataChangeHolder mSegUIWidgetDataChangeHolder;

    /**
     * Only stores the listener and the holder; nothing else in this class reads them.
     */
    public final void setWidgetInSegUIDataChageListener(SegUIDataChangeListener segListener,
            SegUIWidgetDataChangeHolder holder) {
        this.segAddListener = segListener;
        this.mSegUIWidgetDataChangeHolder = holder;
    }

    public final String toString() {
        // Reads the id through the getTable override; the id key is not TEXT, so the plain stored
        // value is returned.
        return "LuaTextArea2: " + getTable(LuaWidget.ATTR_WIDGET_ID);
    }

    public final LuaWidget getParent() {
        return parentWidget;
    }

    public final String getType() {
        return "TextArea2";
    }

    @Override
    public final int getWidth() {
        // Always 0; this widget reports no width of its own.
        return 0;
    }

    @Override
    public final String getUUID(String sessionId, boolean flag) {
        // a new id is generated for every new automation session
        if (uuid == null || !AutomationSession.currentId.equals(sessionId)) {
            // The test reads the static AutomationSession.currentId, which every widget shares and
            // which this call then sets to sessionId.
            uuid = UUID.randomUUID().toString();
            AutomationSession.currentId = sessionId;
        }
        return uuid;
    }

    public final void setWeight() {
    	// Enables weight even when no view exists yet, so getWidget and applyProperty apply it
    	// later. The stored weight is a percentage: 50 becomes 0.5, and zero or negative values
    	// are ignored.
    	weightEnabled =true;
        if (widgetState == KONY_WIDGET_RESTORE) {
            float weight = 0.0f;
            Object obj = super
                    .getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);

            if (obj != LuaNil.nil) {
            	weight = ((Double) obj).floatValue();
               if (weight>0.0) {
            	   textAreaView.setWeight(weight/100f);
                }
            }
        }
    }

    public final ArrayList<LuaWidget> getChildWidgets() {
        // A leaf widget: both child lookups return null rather than an empty list, so callers must
        // check for null.
        return null;
    }

    public final LuaWidget getChildWidget(String id) {
        return null;
    }

    public final String[] getWidgetDefaultEvents() {
        // This widget's four editing events come first, followed by the inherited default events.
        return CommonUtil.concatArrays(new String[] { BEGIN_EDITING_EVENT,
                END_EDITING_EVENT, DONE_EVENT,
                TEXT_CHANGE_EVENT }, super.getWidgetDefaultEvents());

    }

    public final void cleanup() {
        // The text is read back from the view before the view is cleaned up and dropped.
        super.cleanup();
        if (textAreaView != null) {
            textAreaView.removeTextWatcher(textWatcher);
            // Sensitive text is not kept across cleanup: the stored bytes are cleared and TEXT
            // becomes nil, so a rebuilt view starts empty. Other text is saved from the view so
            // that a rebuilt view shows what was typed.
            if (sensitiveText) {
                Object obj = super.getTable(TEXT);
                if (obj instanceof RawBytes) {
                    ((RawBytes) obj).clear();
                }
                super.setTable(TEXT, LuaNil.nil);
            } else {
                String textAreaText = textAreaView.getCharacters();
                if (textAreaText != null) {
                    super.setTable(TEXT, textAreaText);
                } else {
                    super.setTable(TEXT, LuaNil.nil);
                }
            }
            // The reusable buffers and the view's own sensitive text are wiped as well; setTable
            // creates a new secureTextBytes on the next sensitive String input.
            if (sensitiveText) {
                if (secureTextBytes != null) {
                    secureTextBytes.clear();
                    secureTextBytes = null;
                }
                if (textBytes != null) {
                    textBytes.clear();
                    textBytes = null;
                }
                textAreaView.clearSensitiveText();
            }
            textAreaView.eventListener = null;
            textAreaView.cleanup();
            textAreaView = null;
        }
        // Set even when no view existed, so applyProperty and the state-checked setters stop using
        // the now-null view.
        widgetState = LuaWidget.KONY_WIDGET_BACKUP;
    }

    public final void setEnabled(boolean enabled) {
        // The flag is kept in the map, so it survives cleanup and getWidget applies it again.
        super.setTable(LuaWidget.ATTR_WIDGET_ENABLE, enabled);
        if (widgetState == KONY_WIDGET_RESTORE) {
            textAreaView.setInputEnabled(enabled);
        }
    }

    /**
     * Both skin helpers need an existing view and refresh its skin straight after the style
     * changes.
     */
    private void setFocusSkin(PopupStyle style) {
        textAreaView.setFocusSkin(style);
        textAreaView.refreshSkin();
    }

    private void setSkin(PopupStyle style) {
        textAreaView.setSkin(style);
        textAreaView.refreshSkin();
    }

    public final Hashtable getProperties() {
        // Lists five properties with their script type names; other stored keys are not included.
        Hashtable properties = new Hashtable();
        properties.put(TEXT, "string");
        properties.put(MAX_TEXT_LENGTH, "number");
        properties.put(PLACEHOLDER, "string");
        properties.put(LuaWidget.ATTR_WIDGET_SKIN, "table");
        properties.put(LuaWidget.ATTR_WIDGET_FOCUS_SKIN, "table");
        return properties;
    }

    public final Object getProperty(String name) {
        return super.getTable(name);
    }

    public final String getID() {
        // Returns toString() of whatever is stored under the id key.
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    public final void handleOrientationChange(int orientation) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        Object value;
        // Margins and paddings are converted to pixels against parentWidget, so they are
        // recomputed after a rotation and before the layout refresh.
        if (((value = super.getTable(LuaWidget.ATTR_WIDGET_PADDING)) != null)
                && (value != LuaNil.nil)) {
            textAreaView.setPaddings(convertPaddingToPixels(value, parentWidget));
        }
        if (((value = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN)) != null)
                && (value != LuaNil.nil)) {
            textAreaView.setMargins(convertMarginsToPixels(value, parentWidget));
        }
        textAreaView.refreshLayoutOnOrientation();
    }

    private void setTextInputMode(Object inputMode) {
        // Values are matched by identity against interned literals, except "datetime", which
        // ignores case: N gives mode 1, datetime 3, P 0 and A 2. Any other value leaves the
        // current mode unchanged.
        String inputModeVal = ((String) inputMode).intern();
        if (inputModeVal == "N") {
            textAreaView.setMode(1);
        } else if (inputModeVal.equalsIgnoreCase("datetime")) {
            textAreaView.setMode(3);
        } else if (inputModeVal == "P") {
            textAreaView.setMode(0);
        } else if (inputModeVal == "A") {
            textAreaView.setMode(2);
        }
    }

    private void setContentAlignmentValue(Object value) {
        // Positions the widget with setAlignment using the same 3x3 grid as contentAlignment, but
        // without the right-to-left swap; unknown numbers centre it. Expects a Double.
        int textAlignment = ((Double) value).intValue();
        switch (textAlignment) {
        case 8:
            textAreaView.setAlignment(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            break;
        case 7:
            textAreaView.setAlignment(Gravity.LEFT | Gravity.BOTTOM);
            break;
        case 9:
            textAreaView.setAlignment(Gravity.RIGHT | Gravity.BOTTOM);
            break;
        case 5:
            textAreaView.setAlignment(Gravity.CENTER);
            break;
        case 4:
            textAreaView.setAlignment(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            break;
        case 6:
            textAreaView.setAlignment(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            break;
        case 2:
            textAreaView.setAlignment(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            break;
        case 1:
            textAreaView.setAlignment(Gravity.TOP | Gravity.LEFT);
            break;
        case 3:
            textAreaView.setAlignment(Gravity.TOP | Gravity.RIGHT);
            break;
        default:
            textAreaView.setAlignment(Gravity.CENTER);
        }
    }

    public final void setWidth(int width) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            // Expansion is turned off first so that the fixed width takes effect. The width is not
            // stored in the map, so getWidget does not restore it.
            textAreaView.setHExpand(false);
            textAreaView.setWidth(width);
            textAreaView.relayout();
        }
    }

    public final void setHeight(int height) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            textAreaView.setVExpand(false);
            textAreaView.setHeight(height);
            textAreaView.relayout();
        }
    }

    public final void setBackgroundColor(Object color) {
        // These skin setters act only on an existing view and build a new style from the current
        // skin through the inherited helpers; the result is not stored in the map.
        if (widgetState == KONY_WIDGET_RESTORE) {
            setSkin(getSkin(color));
        }
    }

    public final void setGradientBackground(Object colors, int gradientAngle,
                                            Object percents) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            // colors must be an int[] and percents a float[]; any other type throws
            // ClassCastException.
            setSkin(getSkin((int[]) colors, gradientAngle,
                    (float[]) percents));
        }
    }

    public final void setGradientBorder(Object borderColors,
                                        int gradientAngle, Object percents) {
        if (widgetState == KONY_WIDGET_RESTORE) {
        setSkin(
                getGradientBorderSkin((int[]) borderColors,
                        gradientAngle, (float[]) percents));
        }
    }

    public final void setBorderColor(Object gradientColor) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            setSkin(getGradientBorderSkin(gradientColor));
        }
    }

    public final void setBorderWidth(Object borderWidth) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            setSkin(getUpdatedSkinWithBorderWidth(borderWidth));
        }
    }

    public final void setCornerRadius(Object cornerRadius) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            setSkin(getUpdatedSkinWithCornerRadius(cornerRadius));
        }
    }

    @Override
    public final View getViewForAutomation() {
        // Null while in backup state.
        return textAreaView;
    }

    public final void setFontColor(Object[] textColor) {
        // Ignore this command
    }

    @Override
    public final boolean isInputWidget() {
        return true;
    }
}
