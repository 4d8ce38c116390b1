package de.lanrovia.downcast.rtflib;

/*
  Identifies an object which contains style information.
  */
public interface StyleHolder {
}
