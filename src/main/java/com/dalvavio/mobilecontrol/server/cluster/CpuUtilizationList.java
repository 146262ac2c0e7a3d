/*
 * Holds up to 60 CPU idle samples for one named node, oldest first, and ignores unknown properties
 * when Jackson reads it from JSON.
 */
package com.dalvavio.mobilecontrol.server.cluster;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CpuUtilizationList
{
    public final static int MAX_SAMPLES = 60;

    private String nodeName;

    private List<Double> samplesIdle;

    public void appendSample(Double idle)
    {
        if (samplesIdle == null)
        {
            samplesIdle = new ArrayList<Double>();
        }
        // When 60 samples are already held, removing index 0 before the add keeps the size at 60,
        // so the 61st sample pushes out the first.
        if (samplesIdle.size() >= MAX_SAMPLES)
        {
            // remove oldest
            samplesIdle.remove(0);
        }
        samplesIdle.add(idle);
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public List<Double> getSamplesIdle()
    {
        return samplesIdle;
    }

    public void setSamplesIdle(List<Double> samplesIdle)
    {
        this.samplesIdle = samplesIdle;
    }

}
