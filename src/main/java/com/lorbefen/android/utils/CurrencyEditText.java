package com.lorbefen.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.lorbefen.android.R;

import java.util.Currency;
import java.util.Locale;

/**
 * An EditText whose value is kept as a long in whole units (rawValue) and shown through
 * CurrencyFormatter with the resolved locale and currency.
 */
public class CurrencyEditText extends AppCompatEditText {


    private String currencyCode;
    private Locale locale;
    private Locale defaultLocale;
    private long rawValue;
    private CurrencyTextWatcher textWatcher;
    private boolean allowNegativeValues;
    private String hintString;
    private int decimalDigits;


    public CurrencyEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultLocale = Locale.US;
        allowNegativeValues = false;
        rawValue = 0L;
        hintString = null;
        decimalDigits = 0;

        // initialize runs first so decimalDigits already holds the locale currency's digits.
        // readAttributes then uses that as the default for the XML attribute.
        initialize();
        readAttributes(context, attrs);

        // Only one focus listener is kept, so this one replaces the listener set inside
        // readAttributes just before it. Both move the cursor to the end.
        setOnFocusChangeListener((View view, boolean hasFocus) -> onFocusGained(context, view, hasFocus));
    }

    /**
     * Format the value with currency
     *
     * @param value the value to be formatted
     * @return formatted value
     */
    private String formatValue(final long value) {
        return CurrencyFormatter.format(String.valueOf(value), locale, defaultLocale, decimalDigits, getCurrencyCode());
    }

    /**
     * Resolve to currency with provided locale. If currency cannot be resolved, provided locale
     * does not support currency, then determine the currency with {@link #defaultLocale}. If
     * default Locale cannot be used then fallback to "USD"
     *
     * @param currencyLocale locale to get currency for
     * @return an instance of {@link Currency}
     */
    private Currency resolveCurrency(final Locale currencyLocale) {
        // Fallback order: currencyLocale, then defaultLocale, then Locale.US. The US step is not
        // guarded, so it is the final answer.
        Currency currency;

        //try to get currency for currencyLocale
        try {
            currency = Currency.getInstance(currencyLocale);
        } catch (final Exception errorResolvingCurrencyForThisLocale) {
            //error retrieving currency for currencyLocale
            try {
                //try to get the currency for defaultLocale
                final String messageFormat = "Error occurred while retrieving currency information for locale '%s'. Trying default locale '%s'...";
                String.format(messageFormat, this.locale, this.defaultLocale);

                currency = Currency.getInstance(this.defaultLocale);
            } catch (final Exception defaultLocaleInvalid) {
                //could not resolve currency for the default Locale, use US
                currency = Currency.getInstance(Locale.US);
            }
        }
        return currency;
    }

    private void initialize() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        this.locale = resolveDeviceLocale();
        // The digit count follows the locale's currency, for example 2 for USD and 0 for JPY.
        this.decimalDigits = resolveCurrency(this.locale).getDefaultFractionDigits();

        attachTextWatcher();
    }

    /**
     * Attach {@link CurrencyTextWatcher} to this view
     */
    private void attachTextWatcher() {
        //if the textWatcher is not null, then remove it
        if (this.textWatcher != null) {
            // The previous watcher is removed so two watchers never reformat the same edit.
            removeTextChangedListener(this.textWatcher);
        }

        this.textWatcher = new CurrencyTextWatcher(this);
        addTextChangedListener(this.textWatcher);
    }


    private void onFocusGained(Context context, View view, boolean hasFocus) {
        //move the cursor to the end when the edit text gets focus
        if (hasFocus) {

            LogUtil.Companion.log("CurrencyEditText : getFoucused! :");

            context.getResources().getConfiguration().getLayoutDirection();
            moveCursorToEnd();

        }
    }

    private String getDefaultHintValue() {
        //get the currency symbol for hint using locale
        //if currency cannot be resolved then fall back to default locale, then to US
        String hintValue;
        try {
            //try to get currency for locale
            final Currency currency = Currency.getInstance(this.locale);
            hintValue = currency.getSymbol();
        } catch (final Exception errorResolvingCurrencyForThisLocale) {
            // error resolving currency for locale
            final String messageFormat = "An error occurred while getting currency symbol for hint using locale '%s', falling back to defaultLocale";
            String.format(messageFormat, this.locale);

            try {
                Currency currency = Currency.getInstance(this.defaultLocale);
                hintValue = currency.getSymbol();

            } catch (final Exception defaultLocaleInvalid) {
                //could not resolve currency for the default Locale, use US currency
                final String defaultMessageFormat = "An error occurred while getting currency symbol for hint using default locale '%s', falling back to USD";
                String.format(defaultMessageFormat, this.defaultLocale);

                Currency currency = Currency.getInstance(Locale.US);
                hintValue = currency.getSymbol();
            }
        }
        return hintValue;
    }


    private void onFocusGainedListener(Context context, View view, boolean hasFocus) {
        //move the cursor to the end when the edit text gets focus
        if (hasFocus) {
            LogUtil.Companion.log("CurrencyEditText : getFoucused! :");

            context.getResources().getConfiguration().getLayoutDirection();
            moveCursorToEnd();

        }
    }


    private void moveCursorToEnd() {
        // The length is captured now, but the selection is posted so it applies after focus
        // handling has placed the cursor.
        Integer length = length();
        LogUtil.Companion.log("moveCursorToEnd :" + length);
        post(new Runnable() {
            @Override
            public void run() {
                setSelection(length);
            }
        });


    }


    /**
     * Read values from XML attributes
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    private void readAttributes(final Context context, final AttributeSet attrs) {
        // Indices 0 and 1 below are positions within the R.styleable.CurrencyEditText array, not
        // resource ids.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CurrencyEditText);

        //read hint value (if any), then set the default hint if none was provided
        this.hintString = getHintString();
        updateHint();

        //read and set allowNegativeValues
        final boolean allowNegativeValues = attributes.getBoolean(0, false);
        setAllowNegativeValues(allowNegativeValues);

        //read and set decimalDigits
        final int decimalDigits = attributes.getInteger(1, this. decimalDigits);
        // setDecimalDigits calls refreshView, which replaces the text with the formatted rawValue
        // (0 at this point).
        setDecimalDigits(decimalDigits);



        setOnFocusChangeListener((View view, boolean hasFocus) -> onFocusGainedListener(context, view, hasFocus));

        // Recycled only after the last attribute read, since a recycled TypedArray must not be
        // read.
        attributes.recycle();

    }


    /**
     * Refresh view, recalculate value and hint (depending on if hint value was provided via xml)
     */
    private void refreshView() {

        //format value with currency format
        final String formattedValue = formatValue(getRawValueLong());
        //set formatted value
        setText(formattedValue);

        //update hint value
        updateHint();

        LogUtil.Companion.log("refreshView : getFoucused! :");

    }


    /**
     * Resolve the device Locale. Use default Locale when the Locale cannot be resolved
     * from device configuration
     *
     * @return Locale for device
     */
    private Locale resolveDeviceLocale() {
        Locale deviceLocale;

        try {
            final Configuration configuration = getResources().getConfiguration();
            deviceLocale = configuration.locale;
        } catch (final Exception deviceLocaleError) {
            // error retrieving device Locale, fallback to default Locale
            final String messageFormat = "An error occurred while retrieving users device locale, using fallback locale '%s'";
            String.format(messageFormat, this.defaultLocale);
            deviceLocale = this.defaultLocale;
        }
        return deviceLocale;
    }

    /**
     * This only shifts the decimal point and does no rounding. For example, 12345 with 2 places
     * gives 123.45, and 0 places returns the value unchanged.
     */
    public static double roundAvoid(double value, int places) {

        double scale = Math.pow(10, places);
        double d = value / scale;
        LogUtil.Companion.log("roundAvoid :" + d);
        return d;
    }


    /**
     * Update the hint on view, unless {@link #hintString} was provided via xml attribute
     */
    private void updateHint() {
        if (this.hintString == null) {
            final String defaultHint = getDefaultHintValue();
            setHint(defaultHint);
        }
    }

    public boolean isAllowNegativeValues() {
        return allowNegativeValues;
    }


    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public Locale getDefaultLocale() {
        return defaultLocale;
    }

    public String getHintString() {
        final CharSequence hintCharSequence = super.getHint();
        return hintCharSequence == null ? null : hintCharSequence.toString();
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * The typed digits are whole units of the currency, as CurrencyFormatter shows them: 4200000
     * typed is 4200000, for a currency with or without a minor unit.
     */
    public double getRawValue() {
        return rawValue;
    }

    public long getRawValueLong() {
        return rawValue;
    }

    public void setAllowNegativeValues(boolean allowNegativeValues) {
        this.allowNegativeValues = allowNegativeValues;
    }

    /**
     * The text is reformatted from rawValue, so any typed text that has not been stored in
     * rawValue is overwritten.
     */
    public void setCurrencyCode(final String currencyCode) {

        this.currencyCode = currencyCode;
        refreshView();

    }

    public void setDecimalDigits(final int decimalDigits) {
        // Accepted range is 0 to 340 inclusive. Values outside it throw before any state changes.
        if (decimalDigits < 0 || decimalDigits > 340) {
            throw new IllegalArgumentException("Decimal Digit value must be between 0 and 340");
        }

        this.decimalDigits = decimalDigits;
        refreshView();
    }

    public void setDefaultLocale(final Locale locale) {
        this.defaultLocale = locale;
    }

    public void setLocale(final Locale locale) {
        this.locale = locale;
        refreshView();
    }

    /**
     * This updates only the stored number. The text is left as is until the next refreshView.
     */
    protected void setRawValue(final long rawValue) {

        this.rawValue = rawValue;
    }

    /**
     * This formats and shows the value without updating rawValue, so getRawValue still reports the
     * old number.
     */
    public void setValue(final long value) {
        //set value with currency format
        final String formattedValue = formatValue(value);
        setText(formattedValue);
    }


}
