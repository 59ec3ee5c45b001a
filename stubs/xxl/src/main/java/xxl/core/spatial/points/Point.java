// Stand-in for XXL's Point interface (not served): a point with coordinates that can be stored and measured.
package xxl.core.spatial.points;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Point extends Cloneable {
    Object clone();

    int dimensions();

    double getValue(int dimension);

    Object getPoint();

    void read(DataInput in) throws IOException;

    void write(DataOutput out) throws IOException;

    double distanceTo(Object other);
}
