package com.caverock.androidsvg;

/** Stand-in for com.caverock.androidsvg.SVGParseException (AndroidSVG); never reached. */
public class SVGParseException extends Exception {
    public SVGParseException(String message) {
        super(message);
    }
}
