/*
 * Declares getPresetUserId, an instance method whose empty body has no effect.
 */
package com.calrazo.microlifehomea.CommandAndCalculate;

public class PresetDataGet {

    public void getPresetUserId(){
    }

}
