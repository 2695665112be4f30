/*
 * Kind of write to perform on a record: create, update or delete.
 */
package com.lorbefen.android.utils;

public enum WriteAction {
      create,
      update,
      delete;
}
