/*
 * Return subtype carrying one FFTPropertyPayInfo object, stored and returned as given with no null
 * check.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.FFTPropertyPayInfo;

public class FFTPropertyPayReturn extends Return {

    private FFTPropertyPayInfo fftPropertyPayInfo;

    public FFTPropertyPayInfo getFftPropertyPayInfo() {
        return fftPropertyPayInfo;
    }

    public void setFftPropertyPayInfo(FFTPropertyPayInfo fftPropertyPayInfo) {
        this.fftPropertyPayInfo = fftPropertyPayInfo;
    }
}
