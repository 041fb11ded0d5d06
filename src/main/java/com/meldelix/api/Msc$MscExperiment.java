package com.meldelix.api;

/**
 * An experiment returned by the experiments dapi, holding the experiment name and
 * the variant to use for it.
 */
public class Msc$MscExperiment
{
    public String experimentName;
    public String variant;
    final Msc msc;
    
    /**
     * The name argument is stored as experimentName.
     */
    public Msc$MscExperiment(Msc msc, String name, String variant)
    {
        this.msc = msc;
        this.experimentName = name;
        this.variant = variant;
    }
}
