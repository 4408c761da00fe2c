// Stand-in for the Sandrios camera (com.sandrios.sandriosCamera): what the camera hands back, the
// media type and the path of the file it wrote.
package com.sandrios.sandriosCamera.internal.manager;

public class CameraOutputModel {
    private final int type;
    private final String path;

    public CameraOutputModel(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
