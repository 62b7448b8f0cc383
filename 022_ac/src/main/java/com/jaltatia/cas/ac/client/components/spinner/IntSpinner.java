package com.jaltatia.cas.ac.client.components.spinner;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.IntegerBox;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;

/**
 * <p>
 * This spinner control provides a convenient means to adjust integer values.
 * </p>
 * 
 * <p>
 * The control is UiBinder-based and backed by an IntegerBox component.
 * </p>
 * 
 * <h3>Enabled State</h3>
 * <p>
 * The control can be enabled and disabled using the {@link #setEnabled} method.
 * </p>
 * <p>
 * Depending on usage, internal state may need to be updated to ensure the spinner
 * does not contain an invalid value when being (re)enabled.
 * </p>
 * 
 */
public class IntSpinner extends Composite implements HasValueChangeHandlers<Integer>, HasEnabled
{
    @UiField
    IntegerBox intBox;
    @UiField
    PushButton upButton;
    @UiField
    PushButton downButton;

    interface IntSpinnerUiBinder extends UiBinder<Widget, IntSpinner>
    {
    }

    /**
     * Period in milliseconds at which a held button repeats its step.
     */
    private static final int DEFAULT_COUNTER_DELAY = 100;
    /**
     * Visible width of the box, in characters.
     */
    private static final int BOX_LENGTH = 5;
    private int counterDelay = DEFAULT_COUNTER_DELAY;

    private int countInterval = 1;
    private int newValue = 0;
    /**
     * Last value accepted by setValue. On blur it refills the box when the text is not a valid
     * integer.
     */
    private int currentVal = 0;
    /**
     * The full int range means no limit until setMinValue or setMaxValue is called.
     */
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;

    /**
     * Invoked when user presses up button. Timer to deal with the retrigger interval.
     */
    private Timer increaseCounter = new Timer()
    {
        @Override
        public void run()
        {
            // if the Timer event retriggers, draw-up to the next count
            newValue = intBox.getValue() + countInterval;
            // setValue clamps, so holding a button at a limit keeps writing the limit.
            setValue(newValue);
        }
    };

    /**
     * Invoked when user presses down button. Timer to deal with the retrigger interval.
     */
    private Timer decreaseCounter = new Timer()
    {
        @Override
        public void run()
        {
            // if the Timer event retriggers, draw-down to the last count
            newValue = intBox.getValue() + - countInterval;
            setValue(newValue);
        }
    };

    /**
     * Constructor for IntSpinner
     */
    public IntSpinner()
    {
        IntSpinnerUiBinder uiBinder = GWT.create(IntSpinnerUiBinder.class);
        initWidget(uiBinder.createAndBindUi(this));
        intBox.setVisibleLength(BOX_LENGTH);
        // Fires a change event, but no outside handler can be registered yet at this point.
        intBox.setValue(0, true);
    }

    /**
     * Increase count by countInterval. The value is capped at the maximum.
     * Continually firing _if_ button is held down.
     * 
     * @param event - MouseDownEvent on mouse button press
     */
    @UiHandler("upButton")
    public void onUpButtonMouseDown(MouseDownEvent event)
    {
        // The first step happens right on press; the timer adds further steps every counterDelay
        // ms. With interval 5 and value 10, the box shows 15 at once, then 20, 25, and so on while
        // the button is held.
        newValue = (intBox.getValue() != null ? intBox.getValue() : currentVal) + countInterval;

        setValue(newValue);
        // Rescheduling a GWT Timer replaces its earlier schedule, so repeated presses never stack
        // timers.
        increaseCounter.scheduleRepeating(counterDelay);
    }

    /**
     * Cancel any subsequent 'continuous' firing of increment.
     * @param event - MouseUpEvent
     */
    @UiHandler("upButton")
    void onUpButtonMouseUp(MouseUpEvent event)
    {
        increaseCounter.cancel();
    }

    /**
     * Cancel any subsequent 'continuous' firing of increment.
     * @param event - MouseOutEvent
     */
    @UiHandler("upButton")
    void onUpButtonMouseOutEvent(MouseOutEvent event)
    {
        // Leaving the button while it is held also stops the repeat; otherwise counting would
        // continue after the mouse moves away.
        increaseCounter.cancel();
    }

    /**
     * Decrease count by countInterval. The value is capped at the minimum.
     * Continually firing _if_ button is held down.
     * @param event - MouseDownEvent on mouse button press
     */
    @UiHandler("downButton")
    void onDownButtonMouseDown(MouseDownEvent event)
    {
        // Same as subtracting countInterval.
        newValue = (intBox.getValue() != null ? intBox.getValue() : currentVal) + - countInterval;
        
        setValue(newValue);
        decreaseCounter.scheduleRepeating(counterDelay);
    }

    /**
     * Cancel any subsequent 'continuous' firing of decrement.
     * @param event - MouseUpEvent
     */
    @UiHandler("downButton")
    void onDownButtonMouseUp(MouseUpEvent event)
    {
        decreaseCounter.cancel();
    }

    /**
     * Cancel any subsequent 'continuous' firing of decrement.
     * @param event - MouseOutEvent
     */
    @UiHandler("downButton")
    void onDownButtonMouseOutEvent(MouseOutEvent event)
    {
        decreaseCounter.cancel();
    }

    /**
     * Sets the spinner's minimum value.
     * If the current value is less than the new minimum value,
     * the current value is automatically set to the new minimum.
     * 
     * @param min - the number that the spinner should never go below
     */
    public void setMinValue(int min)
    {
        this.minValue = min;
        if (intBox.getValue() < minValue)
        {
            // Raising the minimum above the current value moves the value and fires a change
            // event. For example, value 3 with setMinValue(5) gives 5.
            setValue(minValue);
        }
    }

    /**
     * Sets the spinner's maximum value.
     * If the current value is greater than the new max value,
     * the current value is automatically set to the new max.
     * 
     * @param max - the number that the spinner should never go above
     */
    public void setMaxValue(int max)
    {
        this.maxValue = max;
        if (intBox.getValue() > maxValue)
        {
            setValue(maxValue);
        }
    }

    /**
     * Set the total number to count by each time either button is pushed
     * 
     * @param interval - the number that the spinner should count up or down by
     */
    public void setCountInterval(int interval)
    {
        countInterval = interval;
    }

    /**
     * Retrieve the total number to count by each time either button is pushed
     * 
     * @return - the value of the count interval
     */
    public int getCountInterval()
    {
        return countInterval;
    }

    /**
     * Set the value of the IntSpinner's text box. If the number
     * exceeds max or min then it gets corrected
     * 
     * @param number the new spinner number int value
     */
    public void setValue(int number)
    {
        // The maximum is tested first, so if minValue exceeds maxValue the value ends at maxValue.
        if (number > maxValue)
        {
            intBox.setValue(maxValue, true);
        }
        else if (number < minValue)
        {
            intBox.setValue(minValue, true);
        }
        else
        {
            // IntegerBox fires only when the value differs, so repeated writes at a limit raise no
            // extra events.
            intBox.setValue(number, true);
        }
        
        // Stores the value after clamping, not the requested number.
        currentVal = intBox.getValue();
    }

    /**
     * Only allow keystrokes 0-9 (digits). Allow backspace(8), delete(46), and tab(9) too.
     * 
     * @param event - a key being pressed at a keyboard.
     */
    @UiHandler("intBox")
    public void onTextEntered(KeyPressEvent event)
    {
        int keyCode = event.getUnicodeCharCode();

        // Non-character keys such as Backspace report no Unicode char code, so the native key code
        // is used instead.
        if (keyCode == 0)
        {
            // this is a keystroke is a non-character code
            // need to get keyCode from "native" event
            keyCode = event.getNativeEvent().getKeyCode();
        }

        // The minus sign is rejected here, so negative values can come only from the buttons or
        // setValue.
        if (!Character.isDigit(event.getCharCode()) &&
                keyCode != KeyCodes.KEY_BACKSPACE && 
                keyCode != KeyCodes.KEY_DELETE &&
                keyCode != KeyCodes.KEY_TAB)
        {
            // Cancel forbidden text.
            IntegerBox txtBox = (IntegerBox) event.getSource();
            txtBox.cancelKey();
        }
    }

    /**
     * Ensure data in the text box is in range.
     * 
     * @param event - the lost focus event on the text box
     */
    @UiHandler("intBox")
    public void onFocusLost(BlurEvent event)
    {
        // focus is lost, constrain the value to the allowed range
        Integer input = intBox.getValue();
        
        // IntegerBox returns null for empty or unparsable text.
        if (input == null)
        {
            // current value fill in the text box
            setValue(currentVal);
        }
        else if (input > maxValue)
        {
            setValue(maxValue);
        }
        else if (input < minValue)
        {
            setValue(minValue);
        }
    }

    /**
     * Pass back the value in the text box.
     * 
     * @return int the current spinner number
     */
    public int getValue()
    {
        return intBox.getValue();
    }

    /**
     * Add handler for value change.
     * @param handler - the value change handler
     * @return the registration instance
     */
    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Integer> handler)
    {
        return addHandler(handler, ValueChangeEvent.getType());
    }
    
    /**
     * Pass on value change event
     * @param event
     */
    @UiHandler("intBox")
    void onIntBoxValueChange(ValueChangeEvent<Integer> event) 
    {
        // Re-fired with the spinner as source, so outside handlers see the spinner, not the inner
        // box.
        ValueChangeEvent.fire(this, getValue());
    }
    
    /**
     * Sets the counter's delay
     * @param delay = time in milliseconds to wait before the next increase
     */
    public void setCounterDelay(int delay)
    {
        // A repeat that is already running keeps its old period; the new delay applies from the
        // next press.
        this.counterDelay = delay; 
    }
    
    /**
     * Returns the present delay between increments
     * @return counterDelay, default 100ms
     */
    public int getCounterDelay()
    {
        return this.counterDelay;
    }


    @Override
    public boolean isEnabled()
    {
        return intBox.isEnabled();
    }


    @Override
    public void setEnabled(boolean enabled)
    {
        // The box and both buttons are switched together, so no button stays usable while the box
        // is disabled.
        intBox.setEnabled(enabled);
        upButton.setEnabled(enabled);
        downButton.setEnabled(enabled);
    }

}
