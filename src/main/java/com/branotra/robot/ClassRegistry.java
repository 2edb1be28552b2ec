/*
 * Holds one lazily created ClassRegistry that keeps an EventFactory, creating a new factory
 * through initialise when none is set.
 */
package com.branotra.robot;

public class ClassRegistry {
  private static ClassRegistry _instance = null;
 
  EventFactory _eventFactory;
  private ClassRegistry() {
    
  }
  void setEventFactory(EventFactory evtFactory) {
	  _eventFactory = evtFactory;
  }
  EventFactory getEventFactory() {
	 // initialise sets the factory on this same singleton, so the return below is not null.
	 if(_eventFactory == null) {
		 initialise();
	 }
	  return _eventFactory;
  }
  public static final ClassRegistry getInstance() {
    if (_instance == null) { 
      _instance = new ClassRegistry();
    }
    return _instance;
  }
  
  public static void initialise() {
	  ClassRegistry.getInstance().setEventFactory(new EventFactory()); 
  }
}
