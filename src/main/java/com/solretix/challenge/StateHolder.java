/*
 * Holds four fields whose accessors each also advance two static counters that every instance
 * shares. Each step adds a fixed constant and reduces mod 128, and the parity of the result
 * decides whether the call returns or throws ArithmeticException (division by zero) or
 * NullPointerException (throw null). The field is always written before any throw, and setLabel
 * has no throwing path. Whether a call succeeds therefore depends on every earlier accessor call
 * on any instance.
 */
package com.solretix.challenge;

/**
 * Every accessor also scrambles the two static counters; depending on the
 * parity of the result it may end in a deliberate exception.
 */
public final class StateHolder
{
    public int code;
    public String label;
    private String text;
    public Models.Element listener;


    /**
     * Starts at 0 and stateSeed at 1; every update is a non-negative sum mod 128, so both stay in
     * 0..127.
     */
    private static int stateIndex;
    private static int stateSeed =  1;
    
    
    public final void setListener(Models.Element listener)
    {
        int seed = stateSeed;
        // XOR plus the doubled AND equals seed + 0x73; the starting seed 1 gives 116.
        int sum = (seed ^ 0x73) + ((seed & 0x73) << 1);
        int index = sum % 128;
        stateIndex = index;
        int parity = sum % 2;
        this.listener = listener;
        int common = index & 0x63;
        int xored = (index | 0x63) & ~common;
        int carry = -(-(common << 1));
        // AND plus OR of two numbers is their sum, so next = 116 + 99 = 215, stateSeed becomes 87,
        // and the odd value returns.
        int next = (xored & carry) + (carry | xored);
        stateSeed = next % 128;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        // Reached only for even next; the listener is already stored when the ArithmeticException
        // is rethrown.
        try {
            int trap = 87 / 0;
            return;
        } catch (Throwable error) {
            throw error;
        }
    }
    
    
    public final Models.Element getListener()
    {
        int seed = stateSeed;
        // Reduces to seed + 0x65: seed 87 gives 188 and index 60.
        int sum = (seed & 0x65) - ~-(-(seed | 0x65)) - 1;
        int index = sum % 128;
        stateIndex = index;
        int parity = sum % 2;
        Models.Element listener = this.listener;
        int xored = index ^ 0x13;
        int carry = -(-((index & 0x13) << 1));
        // Equals index + 0x13: 79, which is odd, so the listener is returned.
        int next = (xored & carry) + (carry | xored);
        stateSeed = next % 128;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            return listener;
        }
        try {
            int trap = 90 / 0;
            return listener;
        } catch (Throwable error) {
            throw error;
        }
    }


    
    public final void setCode(int code)
    {
        int seed = stateSeed;
        int common = seed & 0x19;
        int shifted = (seed ^ 0x19 | common) << 1;
        int negated = -(~common & (seed | 0x19));
        // Reduces to seed + 0x19. An odd sum takes the throw-null path after code is stored. This
        // method never writes stateSeed.
        int sum = ((shifted | negated) << 1) - (shifted ^ negated);
        stateIndex = sum % 128;
        int branch = sum % 2 != 0 ? 28 : 15;
        this.code = code;
        if (branch == 15) {
            int masked = seed & 0x49;
            int xored = (seed | 0x49) & ~masked;
            int carry = masked << 1;
            // seed + 0x49 overwrites the stateIndex set above.
            int next = (xored & carry) + (carry | xored);
            stateIndex = next % 128;
            int parity = next % 2;
            return;
        }
        try {
            throw null;
        } catch (Throwable error) {
            throw error;
        }
    }
    
    
    
    
    public final void setText(String text)
    {
        int seed = stateSeed;
        int xored = seed & ~0x79 | ~seed & 0x79;
        int carry = (seed & 0x79) << 1;
        // Equals seed + 0x79: seed 1 gives 122, which is even, so no throw. An odd sum throws
        // after text is stored.
        int sum = (xored & carry) + (carry | xored);
        stateIndex = sum % 128;
        int branch = sum % 2 != 0 ? 23 : 91;
        this.text = text;
        if (branch != 91) {
            try {
                int trap = 19 / 0;
            } catch (Throwable error) {
                throw error;
            }
        }
    }
    
    
    
    public final String getText()
    {
        int index = stateIndex;
        int common = index & 0x73;
        // Reads stateIndex, not stateSeed; index + 0x73 becomes the new seed.
        int sum = ((index | 0x73) & ~common) - ~-(-(common << 1)) - 1;
        int seed = sum % 128;
        stateSeed = seed;
        int parity = sum % 2;
        String text = this.text;
        int masked = seed & 0x45;
        // Equals seed + 0x45; text is returned only when this is even.
        int next = masked - ~(seed ^ 0x45 | masked) - 1;
        stateIndex = next % 128;
        if ((next % 2 != 0 ? 0 : 1) == 1) {
            return text;
        }
        try {
            throw null;
        } catch (Throwable error) {
            throw error;
        }
    }
    
    
    public final void setLabel(String label)
    {
        int index = stateIndex;
        int common = index & 0x61;
        // index + 0x61: index 0 gives seed 97, then next = 146 and stateIndex becomes 18.
        int sum = ((index | 0x61) & ~common) + (common << 1);
        int seed = stateSeed = sum % 128;
        int parity = sum % 2;
        this.label = label;
        int next = seed + 50 - 1;
        stateIndex = next % 128;
        int nextParity = next % 2;
    }
    
}
