/*
 * Describes one channel with a numeric id and type and a string name and image, with plain
 * accessors and no logic.
 */
package com.elveza.service.live.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class Channel implements Serializable {

    /**
     * Being int, id and type read 0 when the JSON omits them, which cannot be told apart from a
     * real 0.
     */
    private int id;
    private int type;
    private String name;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
