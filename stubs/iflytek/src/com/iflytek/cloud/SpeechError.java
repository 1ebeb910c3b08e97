// Stand-in for the iFlytek MSC speech SDK, written from this app's calls; it speaks nothing.
package com.iflytek.cloud;

/** Error passed to SynthesizerListener.onCompleted; null there means the text was spoken to its end. */
public class SpeechError extends Exception {
}
