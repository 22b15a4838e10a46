package net.rendara.nms.common;

import java.io.Serializable;

/**
 * ObjectRef.java
 *
 * A light reference to a server object: its id, its name and a tag naming its kind.
 */
public class ObjectRef implements Serializable
{
    private Integer id;
    private String name;
    private String tag;

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }
}
