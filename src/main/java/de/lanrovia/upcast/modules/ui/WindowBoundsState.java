package de.lanrovia.upcast.modules.ui;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.util.Preferences;
import de.lanrovia.util.Utility;

import java.awt.Rectangle;

/**
* WindowBoundsState handles capturing, saving and restoring of all Frame/SplitPane
* size and position parameters for a single UI.
*/
public class WindowBoundsState {

  /** The {@link Pipeline} associated with this {@link WindowBoundsState}. */
  private Pipeline pipeline = null;

  /** The simple view size and position. */
  private Rectangle captureBounds = null;
  /** The edit view size and position. */
  private Rectangle windowBounds = null;

  /** The position of the edit/view pane divider (only used in edit view). */
  private int editDividerLocation = -1;

  /**
  * Constructs a new instance of {@link WindowBoundsState}.
  *
  * @param pipeline the {@link Pipeline} object to operate on
  */
  public WindowBoundsState(Pipeline pipeline) {
    this.pipeline = pipeline;
    // Bounds are read as soon as the pipeline is set, so captureBounds and restoreBounds see
    // stored values even before any window has been captured.
    loadBounds();
  }

  /**
  * Gets the {@link Pipeline} object associated with this {@link WindowBoundsState}.
  *
  * @return the {@link Pipeline} instance being processed
  */
  private Pipeline getPipeline() {
    return(this.pipeline);
  }

  /**
  * Stores the current window size and position in the local data.
  */
  public void captureBounds() {
    // The ShowSimpleUI parameter picks the slot: simple view writes captureBounds, edit view
    // writes windowBounds and the divider, so one view never overwrites the other's size.
    boolean isViewOnlyDefault = getPipeline().getParameterBooleanResolve("ShowSimpleUI", false);

    if(getPipeline().getSimpleUiFrame() != null) {
      PipelineFrame	activeWindow = getPipeline().getSimpleUiFrame();

      // simple view bounds are kept separate from edit view bounds
      if(isViewOnlyDefault) {
	// Passing the existing rectangle lets getBounds fill it in place; when the field is still null
	// a new Rectangle is returned and kept.
	captureBounds = activeWindow.getBounds(captureBounds);

      } else {
	windowBounds = activeWindow.getBounds(windowBounds);
	editDividerLocation = activeWindow.getSplitDividerLocation();
      }
    }
  }


  /**
  * Restores window size and position data from locally stored values.
  * Will only perform a restoration if the user sets the corresponding
  * preference value.
  * @param	force when {@code true}, <em>always</em> restore size/position
  */
  public void restoreBounds(boolean force) {
    // Both the view mode and the ViewSwitchBehaviour preference are read on every call, so
    // changing either takes effect on the next restore without rebuilding this object.
    boolean isViewOnlyDefault = getPipeline().getParameterBooleanResolve("ShowSimpleUI", false);
    String behaviour = getPipeline().getAppObject().getPreferenceAsString("ViewSwitchBehaviour", "keep");

    if(getPipeline().getSimpleUiFrame() != null) {
      PipelineFrame activeWindow = getPipeline().getSimpleUiFrame();

      // With the parameter set in use, only the simple view bounds are applied, whatever the
      // preference or force flag says.
      if(getPipeline().isParameterSet()) {
	if (this.captureBounds != null) {
	  activeWindow.setBounds(this.captureBounds);
	}

      } else if(behaviour.equals("restore-size") && !force) {
	// restore window size to most recent view setting:
	if(isViewOnlyDefault) {
	  // simple view:
	  if(this.captureBounds != null) {
	    // Only width and height are applied here; the window keeps its current position.
	    activeWindow.setSize((int) Math.round(this.captureBounds.getWidth()), (int) Math.round(this.captureBounds.getHeight()));
	  }

	} else {
	  // edit view:
	  if(this.windowBounds != null) {
	    activeWindow.setSize((int) Math.round(this.windowBounds.getWidth()), (int) Math.round(this.windowBounds.getHeight()));
	  }
	  // -1 means no divider position was ever stored, so the current divider is left as it is.
	  if(this.editDividerLocation != -1) {
	    activeWindow.setSplitDividerLocation(this.editDividerLocation);
	  }
	}

      } else if(behaviour.equals("restore-all") || force) {
	// restore window size and position when switching back
	if(isViewOnlyDefault) {
	  // simple view:
	  if(this.captureBounds != null) {
	    activeWindow.setBounds(this.captureBounds);
	  }

	} else {
	  // edit view:
	  if(this.windowBounds != null) {
	    activeWindow.setBounds(this.windowBounds);
	  }
	  if(this.editDividerLocation != -1) {
	    activeWindow.setSplitDividerLocation(this.editDividerLocation);
	  }
	}

      } else {
	// current view is preserved; only the divider is restored
	if(!isViewOnlyDefault) {
	  if(this.editDividerLocation != -1) {
	    activeWindow.setSplitDividerLocation(this.editDividerLocation);
	  }
	}
	// Returning here skips the visibility check below, since neither size nor position was changed
	// in this branch.
	return;
      }

      // make sure that we don't leave the window outside the visible area
      activeWindow.setBounds(Utility.ensureVisibleWindowPosition(activeWindow.getBounds()));
    }
  }

  /**
  * Saves window size and position data to preferences.
  */
  public void saveBounds() {

    // The parameter set path writes only the simple view bounds to the global store and never
    // saves the divider location.
    if(getPipeline().isParameterSet()) {

      if (this.captureBounds != null) {
	getPipeline().getParameterStore().setPreference("global" + Preferences.kPrefpathSeparatorString + "simpleview.bounds", this.captureBounds);
      } else if (this.windowBounds != null) {
	getPipeline().getParameterStore().setPreference("global" + Preferences.kPrefpathSeparatorString + "simpleview.bounds", this.windowBounds);
      }

    } else {

      if(this.windowBounds != null) {
	getPipeline().setParameter("WindowBounds", this.windowBounds);
      }
      if(this.captureBounds != null) {
	getPipeline().setParameter("simpleview.bounds", this.captureBounds);
      } else if(this.windowBounds != null) {
	getPipeline().setParameter("simpleview.bounds", this.windowBounds);
      }

      // Written even when it is -1, which loadBounds reads back as "no stored divider".
      getPipeline().setParameter("editviewdivider.location", this.editDividerLocation);
    }
  }


  /**
  * Loads window size and position data from preferences.
  */
  public void loadBounds() {

    if(getPipeline().isParameterSet()) {

      // use global preferences; the simple view bounds default to the window bounds
      this.windowBounds = getPipeline().getParameterStore().getPreferenceAsRectangle("global" + Preferences.kPrefpathSeparatorString + "WindowBounds", null);
      // The default is a copy, so later getBounds calls that fill captureBounds in place cannot
      // change windowBounds through a shared object.
      this.captureBounds = getPipeline().getParameterStore().getPreferenceAsRectangle("global" + Preferences.kPrefpathSeparatorString + "simpleview.bounds",
	(this.windowBounds != null ? new Rectangle(this.windowBounds) : null));

    } else {

      this.windowBounds = getPipeline().getParameterRectangle("WindowBounds", null);
      this.captureBounds = getPipeline().getParameterRectangle("simpleview.bounds",
	(this.windowBounds != null ? new Rectangle(this.windowBounds) : null));
      // The divider is only loaded outside the parameter set path; there editDividerLocation keeps
      // its -1 start value.
      this.editDividerLocation = getPipeline().getParameterInt("editviewdivider.location", -1);
    }
  }
}
