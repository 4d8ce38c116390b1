package com.sun.jimi.core.util;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.util.ObjectInputToStreamAdapter;
import com.sun.jimi.util.ObjectOutputToStreamAdapter;

import java.awt.Canvas;
import java.awt.Image;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class JimiImageSerializer implements Externalizable {
    private static final long serialVersionUID = -3284218653375208081L;

    /**
     * The MIME type is written first so that reading knows which decoder to use.
     */
    private String mimeType = "image/png";
    protected transient Image image;

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        // Get the image type to read.
        try {
            mimeType = (String)in.readObject();
        } catch (ClassNotFoundException e) {
            // Only the message is kept; the cause is not chained.
            throw new IOException(e.getMessage());
        }

        // Read in the data.
        image = Jimi.getImage(new ObjectInputToStreamAdapter(in), mimeType);
        // Make sure the object is ready to use.
        GraphicsUtils.waitForImage(new Canvas(), image);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        ObjectOutputToStreamAdapter oos = new ObjectOutputToStreamAdapter(out);

        // Write out the image type.
        out.writeObject(mimeType);

        // Write out the data for this object.
        try {
            Jimi.putImage(mimeType,image,oos);
        } catch (JimiException e) {
            // Encoding failures are reported as IOException, as Externalizable requires.
            throw new IOException("Unable to write image: "+e.getMessage());
        }
    }
}
