package midatro;

import java.io.IOException;

/**
 * Interface for loading the renderable objects of a model file.
 */
public interface ModelLoader {
    /**
     * Loads the objects of a model file.
     *
     * @param filename the name of the model file
     * @return the objects read from the file
     * @throws java.io.IOException if the file cannot be read
     */
    public Renderable[] load(String filename) throws IOException;
}
