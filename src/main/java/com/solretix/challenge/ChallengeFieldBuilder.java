/*
 * Validates a ChallengeResponse and gathers the outcome in one ChallengeFields object.
 * buildFieldsByCode is the entry point: it checks ChallengeCompletionInd first, and for an "N"
 * response whose AcsUiType passes Validator.hasLength(…, 2) it picks one of five type-specific
 * builders by that code. Each of those builders starts from buildBaseFields, which checks the
 * fields common to every response, then adds its own text, label or list checks to the same
 * object. A response with any other indicator gets only the base checks. The two static counters
 * are read and rewritten along each path, so the branches a call takes depend on every earlier
 * call.
 */
package com.solretix.challenge;

/**
 * Turns a ChallengeResponse into ChallengeFields, recording each missing or malformed field by name.
 * The counters are static and unsynchronized, so every call, from any thread, advances the same
 * pair.
 */
public final class ChallengeFieldBuilder {
    // Rolling counters whose parity decides several of the branches below.
    private static int primaryState;
    /**
     * Both counters stay within 0..127 because each update takes a sum modulo 128; they start at 0
     * and 1.
     */
    private static int secondaryState = 1;

    /**
     * Package-private and empty, because all behaviour is static and an instance carries no state.
     */
    ChallengeFieldBuilder() {}

    /**
     * Used for AcsUiType "02", and for "03" when the parity test there yields variant 4. On top of
     * the base fields it checks ChallengeInfoText, SubmitAuthenticationLabel and that
     * ChallengeSelectInfo is not empty.
     */
    private static ChallengeFields buildChallengeFields(ChallengeResponse response) {
        secondaryState = (primaryState + 99) % 128;
        ChallengeFields chal = buildBaseFields(response);
        if (!Validator.hasContent(response.getChallengeInfoText())) {
            primaryState = (secondaryState + 65) % 128;
            chal.setValidity(false, "ChallengeInfoText");
            primaryState = (secondaryState + 67) % 128;
        }
        if (!Validator.hasContent(response.getSubmitAuthenticationLabel())) {
            int next = primaryState + 13;
            secondaryState = next % 128;
            // The parity of primaryState + 13 alone decides which setValidity call records the
            // blank label; with primaryState 3, next is 16, which is even, so the true branch
            // runs.
            if (next % 2 == 0) {
                chal.setValidity(true, "SubmitAuthenticationLabel");
            } else {
                chal.setValidity(false, "SubmitAuthenticationLabel");
            }
            secondaryState = (primaryState + 45) % 128;
        }
        // Only an empty collection counts as missing here, since size() cannot be negative.
        if (response.getChallengeSelectInfo().size() <= 0) {
            primaryState = (secondaryState + 31) % 128;
            chal.setValidity(false, "ChallengeSelectInfo");
            secondaryState = (primaryState + 85) % 128;
        }
        primaryState = (secondaryState + 81) % 128;
        return chal;
    }

    /**
     * Used for AcsUiType "01": after the base fields it checks SubmitAuthenticationLabel and
     * ChallengeInfoText, but not ChallengeSelectInfo.
     */
    private static ChallengeFields buildSubmitFields(ChallengeResponse response) {
        secondaryState = (primaryState + 93) % 128;
        ChallengeFields chal = buildBaseFields(response);
        if (!Validator.hasContent(response.getSubmitAuthenticationLabel())) {
            primaryState = (secondaryState + 9) % 128;
            chal.setValidity(false, "SubmitAuthenticationLabel");
            secondaryState = (primaryState + 59) % 128;
        }
        if (!Validator.hasContent(response.getChallengeInfoText())) {
            secondaryState = (primaryState + 73) % 128;
            chal.setValidity(false, "ChallengeInfoText");
            secondaryState = (primaryState + 33) % 128;
        }
        // The result comes back only when primaryState + 85 is odd, that is when primaryState is
        // even; for example primaryState 10 gives 95.
        int next = primaryState + 85;
        secondaryState = next % 128;
        if (next % 2 != 0) {
            return chal;
        }
        throw null;
    }

    /**
     * Used for AcsUiType "03" when primaryState + 125 is odd; it runs the same three checks as
     * buildChallengeFields over the base fields.
     */
    private static ChallengeFields buildChallengeSelectFields(ChallengeResponse response) {
        secondaryState = (primaryState + 85) % 128;
        ChallengeFields chal = buildBaseFields(response);
        if (!Validator.hasContent(response.getChallengeInfoText())) {
            secondaryState = (primaryState + 1) % 128;
            chal.setValidity(false, "ChallengeInfoText");
            secondaryState = (primaryState + 3) % 128;
        }
        if (!Validator.hasContent(response.getSubmitAuthenticationLabel())) {
            int next = primaryState + 21;
            secondaryState = next % 128;
            // With primaryState 6, next is 27, which is odd, so the missing label is recorded as
            // invalid.
            if (next % 2 != 0) {
                chal.setValidity(false, "SubmitAuthenticationLabel");
            } else {
                chal.setValidity(true, "SubmitAuthenticationLabel");
            }
            primaryState = (secondaryState + 25) % 128;
        }
        if (response.getChallengeSelectInfo().size() <= 0) {
            primaryState = (secondaryState + 19) % 128;
            chal.setValidity(false, "ChallengeSelectInfo");
            primaryState = (secondaryState + 19) % 128;
        }
        int next = primaryState + 77;
        secondaryState = next % 128;
        if (next % 2 != 0) {
            return chal;
        }
        throw null;
    }

    /**
     * Used for AcsUiType "04". The fields are built and checked only when secondaryState + 113 is
     * even, which means secondaryState is odd; for example secondaryState 1 gives 114.
     */
    private static ChallengeFields buildOobFields(ChallengeResponse response) {
        int next = secondaryState + 113;
        primaryState = next % 128;
        if (next % 2 == 0) {
            ChallengeFields chal = buildBaseFields(response);
            if (!Validator.hasContent(response.getChallengeInfoText())) {
                int step = secondaryState + 37;
                primaryState = step % 128;
                // The parity of secondaryState + 37 chooses whether a blank ChallengeInfoText is
                // recorded with false or true.
                if (step % 2 == 0) {
                    chal.setValidity(false, "ChallengeInfoText");
                } else {
                    chal.setValidity(true, "ChallengeInfoText");
                }
            }
            // OobContinueLabel is tested with isNotEmpty, while the text fields above use
            // hasContent.
            if (!Validator.isNotEmpty(response.getOobContinueLabel())) {
                secondaryState = (primaryState + 115) % 128;
                chal.setValidity(false, "OobContinueLabel");
            }
            primaryState = (secondaryState + 65) % 128;
            return chal;
        }
        buildBaseFields(response);
        Validator.hasContent(response.getChallengeInfoText());
        throw null;
    }

    /**
     * Used for AcsUiType "05". Beyond the base fields only AcsHtml is checked, and a failure is
     * recorded through setValid plus addInvalidField, not through setValidity.
     */
    private static ChallengeFields buildAcsHtmlFields(ChallengeResponse response) {
        primaryState = (secondaryState + 45) % 128;
        ChallengeFields chal = buildBaseFields(response);
        if (!Validator.isNotEmpty(response.getAcsHtml())) {
            primaryState = (secondaryState + 121) % 128;
            chal.setValid(false);
            chal.addInvalidField("AcsHTML");
            secondaryState = (primaryState + 39) % 128;
        }
        secondaryState = (primaryState + 111) % 128;
        return chal;
    }

    /**
     * Package-level entry point. If chal is invalid after the completion-indicator check, the
     * method returns it at the end with only that check applied. Otherwise an "N" or "n" indicator
     * routes by AcsUiType, and any other indicator gets the base checks alone.
     */
    static ChallengeFields buildFieldsByCode(ChallengeResponse response) {
        String acsUiType = response.getAcsUiType();
        ChallengeFields chal = new ChallengeFields();
        if (!Validator.isNotEmpty(response.getChallengeCompletionInd())) {
            secondaryState = (primaryState + 47) % 128;
            chal.setValidity(false, "ChallengeCompletionInd");
            secondaryState = (primaryState + 71) % 128;
        }
        // At this point chal has seen only the ChallengeCompletionInd check, beyond whatever state
        // its constructor sets.
        if (chal.isValid()) {
            secondaryState = (primaryState + 21) % 128;
            // equalsIgnoreCase also accepts "n", whereas buildBaseFields compares "Y"
            // case-sensitively.
            if (response.getChallengeCompletionInd().equalsIgnoreCase("N")) {
                primaryState = (secondaryState + 11) % 128;
                // This replaces validity outright with the result of
                // Validator.hasLength(acsUiType, 2); a code that fails it is reported under
                // AcsUiType further down.
                chal.setValid(Validator.hasLength(acsUiType, 2));
                if (chal.isValid()) {
                    int next = secondaryState + 39;
                    primaryState = next % 128;
                    if (next % 2 == 0) {
                        int variant;
                        // "01" maps to the submit builder, "02" to the challenge builder, "03" to
                        // either the challenge or the challenge-select builder, "04" to the OOB
                        // builder and "05" to the HTML builder. Any other code reaches the default
                        // arm of the second switch and gets only the base checks.
                        switch (acsUiType) {
                            case "01":
                                secondaryState = (primaryState + 49) % 128;
                                primaryState = (secondaryState + 59) % 128;
                                variant = 1;
                                break;
                            case "02":
                                secondaryState = (primaryState + 51) % 128;
                                secondaryState = (primaryState + 27) % 128;
                                variant = 4;
                                break;
                            case "03": {
                                int step = primaryState + 125;
                                secondaryState = step % 128;
                                // With primaryState 3, step is 128, which is even, giving variant
                                // 4 (buildChallengeFields). With primaryState 4, step is 129,
                                // which is odd, giving variant 2 (buildChallengeSelectFields).
                                if (step % 2 == 0) {
                                    variant = 4;
                                } else {
                                    variant = 2;
                                }
                                secondaryState = (primaryState + 11) % 128;
                                break;
                            }
                            case "04":
                                primaryState = (secondaryState + 99) % 128;
                                secondaryState = (primaryState + 13) % 128;
                                variant = 3;
                                break;
                            case "05":
                                primaryState = (secondaryState + 39) % 128;
                                primaryState = (secondaryState + 115) % 128;
                                variant = 0;
                                break;
                            default:
                                variant = -1;
                                break;
                        }
                        // Variant numbers exist only to connect the two switches. They are not
                        // response values.
                        switch (variant) {
                            case 0: {
                                ChallengeFields selected = buildAcsHtmlFields(response);
                                int step = primaryState + 71;
                                secondaryState = step % 128;
                                if (step % 2 != 0) {
                                    return selected;
                                }
                                throw null;
                            }
                            case 1: {
                                ChallengeFields selected = buildSubmitFields(response);
                                int step = primaryState + 37;
                                secondaryState = step % 128;
                                if (step % 2 != 0) {
                                    return selected;
                                }
                                int failure = 97 / 0;
                                return selected;
                            }
                            case 2: {
                                ChallengeFields selected = buildChallengeSelectFields(response);
                                primaryState = (secondaryState + 113) % 128;
                                return selected;
                            }
                            case 3: {
                                ChallengeFields selected = buildOobFields(response);
                                primaryState = (secondaryState + 25) % 128;
                                return selected;
                            }
                            case 4: {
                                ChallengeFields selected = buildChallengeFields(response);
                                primaryState = (secondaryState + 21) % 128;
                                return selected;
                            }
                            default: {
                                ChallengeFields selected = buildBaseFields(response);
                                primaryState = (secondaryState + 5) % 128;
                                return selected;
                            }
                        }
                    }
                    acsUiType.hashCode();
                    throw null;
                }
                // Reached when hasLength rejected acsUiType; buildBaseFields is never called on
                // this path, so chal holds no base-field results.
                chal.addInvalidField("AcsUiType");
                primaryState = (secondaryState + 23) % 128;
                return chal;
            }
            // For an indicator other than "N", a fresh base result is returned and chal, with its
            // ChallengeCompletionInd check, is discarded.
            ChallengeFields base = buildBaseFields(response);
            int next = primaryState + 9;
            secondaryState = next % 128;
            if (next % 2 != 0) {
                return base;
            }
            throw null;
        }
        secondaryState = (primaryState + 53) % 128;
        return chal;
    }

    /**
     * Shared first step for every type-specific builder and for the non-"N" path. It checks
     * ThreeDSServerTransID, AcsCounterAtoS, AcsTransID, ChallengeCompletionInd, MessageVersion and
     * SdkTransID, recording each failure by name on one new ChallengeFields.
     */
    private static ChallengeFields buildBaseFields(ChallengeResponse response) {
        ChallengeFields chal = new ChallengeFields();
        if (!Validator.isNotEmpty(response.getThreeDSServerTransID())) {
            primaryState = (secondaryState + 1) % 128;
            chal.setValidity(false, "ThreeDSServerTransID");
            secondaryState = (primaryState + 19) % 128;
        }
        if (!Validator.isNotEmpty(response.getAcsCounterAtoS())) {
            secondaryState = (primaryState + 91) % 128;
            chal.setValidity(false, "AcsCounterAtoS");
        }
        if (!Validator.isNotEmpty(response.getAcsTransID())) {
            int next = secondaryState + 79;
            primaryState = next % 128;
            // With secondaryState 1, next is 80, which is even, so a missing AcsTransID is
            // recorded as invalid.
            if (next % 2 == 0) {
                chal.setValidity(false, "AcsTransID");
            } else {
                chal.setValidity(true, "AcsTransID");
            }
        }
        if (!Validator.isNotEmpty(response.getChallengeCompletionInd())) {
            primaryState = (secondaryState + 111) % 128;
            chal.setValidity(false, "ChallengeCompletionInd");
        } else if (response.getChallengeCompletionInd().equals("Y")) {
            secondaryState = (primaryState + 99) % 128;
            if (!Validator.hasLength(response.getTransStatus(), 1)) {
                int next = primaryState + 59;
                secondaryState = next % 128;
                if (next % 2 == 0) {
                    chal.setValidity(true, "TransStatus");
                } else {
                    chal.setValidity(false, "TransStatus");
                }
                primaryState = (secondaryState + 19) % 128;
            }
        }
        if (!Validator.isNotEmpty(response.getMessageVersion())) {
            primaryState = (secondaryState + 25) % 128;
            chal.setValidity(false, "MessageVersion");
            secondaryState = (primaryState + 117) % 128;
        }
        if (!Validator.isNotEmpty(response.getSdkTransID())) {
            primaryState = (secondaryState + 117) % 128;
            chal.setValidity(false, "SdkTransID");
            secondaryState = (primaryState + 5) % 128;
        }
        int next = secondaryState + 15;
        primaryState = next % 128;
        if (next % 2 != 0) {
            int failure = 59 / 0;
            return chal;
        }
        return chal;
    }
}
