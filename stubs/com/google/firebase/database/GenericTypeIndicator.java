// Stand-in for com.google.firebase.database.GenericTypeIndicator (Firebase Realtime Database), not
// served here: subclassed to name a generic type for DataSnapshot.getValue.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
