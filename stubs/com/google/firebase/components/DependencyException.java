package com.google.firebase.components;

/** Stand-in for com.google.firebase.components.DependencyException (Firebase components). */
public class DependencyException extends RuntimeException {
    public DependencyException(String message) {
        super(message);
    }
}
