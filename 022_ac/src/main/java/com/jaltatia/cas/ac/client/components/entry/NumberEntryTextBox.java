package com.jaltatia.cas.ac.client.components.entry;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.TextBox;

import java.util.Arrays;
import java.util.List;

/**
 * TextBox that will only allow user to type in numbers (0-9).
 * This element will not allow the user to paste non numeric data.
 * Can also set a max value. Once the max value is reached the
 * user will not be able to enter any more text.
 * 
 * Numeric keypad keys work. If max value is set, then numbers above that max
 * will have no impact.
 */
public class NumberEntryTextBox extends TextBox
{
    // Special Keys allowed:
    // BACKSPACE, TAB, DELETE, LEFT ARROW, RIGHT ARROW, CONTROL
    private static final List<Integer> SPECIAL_KEYS_ALLOWED = Arrays
            .asList(KeyCodes.KEY_BACKSPACE, KeyCodes.KEY_TAB,
                    KeyCodes.KEY_DELETE, KeyCodes.KEY_LEFT,
                    KeyCodes.KEY_RIGHT, KeyCodes.KEY_CTRL);
    
    /**
     * Browser key codes for the numeric keypad digits 0-9 run from 96 to 105.
     */
    private static final int NUMPAD_ZERO_CODE = KeyCodes.KEY_NUM_ZERO;
    private static final int NUMPAD_NINE_CODE = KeyCodes.KEY_NUM_NINE;
    /**
     * Subtracting this maps a keypad code onto the top-row digit code: keypad 5 is 101, and 101 -
     * 48 = 53, the code of '5'.
     */
    private static final int DELTA_NUMPAD_KEYPAD = 48;
    
    /** previous value, in case we need to do a reset */
    private String previousValue = null;
    
    /** max value allowed (can override in instantiation or be set via setter) */
    private int maxValue = -1;
    

    /**
     * Default constructor, creates TextBox with no default max value
     */
    public NumberEntryTextBox()
    {
        // -1 means "no maximum" everywhere in this class, so -1 itself cannot be used as a real
        // limit.
        this(-1);
    }


    /* ******************************* PUBLIC METHODS ********************************* */
    
    /**
     * Main constructor. Will accept a maximum possible value
     * 
     * @param max
     *            maximum value allowed
     */
    public NumberEntryTextBox(final int max)
    {
        this.maxValue = max;
        
        // enable "paste" event
        sinkEvents(Event.ONPASTE);
        
        addKeyDownHandler(new KeyDownHandler()
        {
            @Override
            public void onKeyDown(KeyDownEvent event)
            {
                // Any key pressed with Shift held is rejected, including shifted digits, which
                // would otherwise produce symbols.
                if (event.isShiftKeyDown())
                {
                    // to resolve shift + numeric key issues,
                    // don't permit these at all
                    cancelKey();
                }
                else
                {
                    final int key = event.getNativeKeyCode();
                    // With Control held, validation is skipped so shortcuts such as paste still
                    // work; pasted text is checked later through the ONPASTE path.
                    if (!event.isControlKeyDown() && !validKey(key))
                    {
                        // cancel the key if it is not valid
                        cancelKey();
                    }
                }
            }
        });
        
        addValueChangeHandler(new ValueChangeHandler<String>()
        {
            @Override
            public void onValueChange(ValueChangeEvent<String> event)
            {
                // Runs on a committed change and on the deferred event fired after a paste; an
                // out-of-range or non-numeric result reverts to previousValue.
                validateEntry();
            }
        });
    }
    
    
    /**
     * Set the maximum value on runtime
     * @param max maximum value
     */
    public void setMaxValue(int max)
    {
        this.maxValue = max;
    }
    
    
    /*
     * ********************************** PRIVATE METHODS *********************************
     */
    
    /**
     * Will check if the key value is valid or not. If the user specified a max value,
     * then it will check to ensure the value was below the max value
     * 
     * @param nativeKeyCode
     *            key character to validate
     * 
     * @return if the key can be accepted or not
     */
    private boolean validKey(final int nativeKeyCode)
    {
        // if keypad, substract to normal value
        int key = nativeKeyCode;
        // Keypad digits are normalised first, so both keyboards go through the same max check
        // below.
        if ( key >= NUMPAD_ZERO_CODE && key <= NUMPAD_NINE_CODE ) 
        {
            key = nativeKeyCode - DELTA_NUMPAD_KEYPAD;
        }
        
        // Special keys skip the max check and are always accepted.
        if (!SPECIAL_KEYS_ALLOWED.contains(key))
        {
            // Get the text and append the new character to the end. For the
            // majority of cases, this will be the right order of things, unless
            // someone has the screens highlighted and is trying to replace the
            // selection (ie. highlight "88" and type the max value).
            // This should be a rare case,
            // and the user can always hit the backspace key with the current max
            // value and continue again.
            String newText = getText();
            // When the whole text is selected, the typed digit replaces it, so only that digit is
            // tested; a partial selection is still treated as an append.
            if (newText.equals(getSelectedText()))
            {
                newText = "";
            }

            StringBuilder b = new StringBuilder(newText);
            // For digit keys the key code equals the character code, so this appends the typed
            // digit. With max 100 and text "12", pressing 5 gives "125", which is rejected.
            b.append((char) key);

            // Any key whose code is not a digit makes parseInt throw, and so does a digit string
            // beyond the int range, even when no maximum is set.
            try
            {
                // see how this new number looks in regards to the
                // max value
                int newVal = Integer.parseInt(b.toString());
                
                // if the new value exceeds the max value, don't continue
                if (maxValue != -1 && newVal > maxValue)
                {
                    // The caller cancels the key when this returns false.
                    return false;
                }
            }
            catch (Exception e)
            {
                // not a number, cancel the key
                cancelKey();
                return false;
            }
        }
        
        // by default valid
        return true;
    }
    
    /**
     * Will look at the number entered and if it's higher than the max, then it will be
     * overwritten with the previous value
     */
    private void validateEntry()
    {
        String s = getText();
        try
        {
            // Empty text also throws here, so clearing the box and committing restores
            // previousValue.
            int newVal = Integer.parseInt(s);
            if (maxValue != -1 && newVal > maxValue)
            {
                // restore it to the previous value
                setText(previousValue);
            }
            else
            {
                // valid
                setText(s);
            }
        }
        catch (Exception e)
        {
            // the string is not a number for some reason. We'll revert to the
            // previous value
            setText(previousValue);
        }
    }
    
    /**
     * We will store previous value
     * @param s string to set
     */
    @Override
    public void setText(final String s)
    {
        // Null and repeated values leave previousValue untouched. When the box was empty, the new
        // value becomes the revert target; otherwise the text shown before this call does. A valid
        // commit in validateEntry passes the current text, so it becomes the new revert target.
        if (s != null && !s.equals(previousValue))
        {
            // if this is not the first time to set text, we will use the current
            // string as the previous value. Otherwise, we'll store the new one
            if (getText().length() == 0)
            {
                previousValue = s;
            }
            else
            {
                previousValue = getText();
            }
        }
        
        // now do the real call
        super.setText(s);
    }
    
   
    /**
     * Processing Events Sunk by TextBox
     * @param event browser event
     */
    @Override
    public void onBrowserEvent(final Event event)
    {
        // The TextBox's own handling runs before the paste check.
        super.onBrowserEvent(event);
        
        switch (DOM.eventGetType(event))
        {
            case Event.ONPASTE:
                
                // an important point here is that paste gets fired BEFORE the value is
                // updated in the textbox. To do the value validation, we'll use a
                // scheduler deferred to fire an event once the text is updated
                
                Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
                {
                    @Override
                    public void execute()
                    {
                        // Firing ValueChangeEvent routes the pasted text through validateEntry.
                        ValueChangeEvent.fire(NumberEntryTextBox.this, getText());
                    }
                });
                
                break;
                
            default:
                // nothing to do here
                break;
        }
    }
}
