package com.meldelix.sdk.msc.api;

/**
 * An experiment and the variant assigned to the user
 */
public class MscExperiment {

  /** The experiment name */
  public String mExperimentName;
  
  /** The current experiment variant */
  public String mVariant;

  /**
   * Plain holder; both fields are public and may be null.
   */
  public MscExperiment (String name, String variant) {
    this.mExperimentName = name;
    this.mVariant = variant; 
  }


  @Override
  public String toString() {
    return "Experiment name: " + this.mExperimentName + " variant: " + this.mVariant + " ";
  }
}
