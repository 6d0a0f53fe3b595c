package com.solretix.challenge;

import java.util.ArrayList;
import java.util.List;

/** The outcome of checking a challenge response: valid or not, and the names of the bad fields. */
public final class ChallengeFields {
    private boolean valid = true;
    private final List<String> invalidFields = new ArrayList<>();

    public void setValidity(boolean valid, String field) {
        setValid(valid);
        addInvalidField(field);
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public void addInvalidField(String field) {
        invalidFields.add(field);
    }

    public List<String> getInvalidFields() {
        return invalidFields;
    }
}
