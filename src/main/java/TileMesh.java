import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Textured mesh that builds one quad for each tile of the scene.
 */
public final  class TileMesh
    extends
        BaseScene
{

    private VertexBuffer vertexBuffer;
    public  VertexArray positions;
    public  VertexArray texCoords;
    /**
     * Packed x, y, z per vertex, four vertices per tile. setTexture replaces it with room for its
     * tiles, and for at least 10: 120 = 10 × 4 × 3.
     */
    private short       vertices[];
    /**
     * Packed u, v per vertex, in the same vertex order as vertices. After setTexture it holds at
     * least 80 = 10 × 4 × 2.
     */
    private short       texCoordData[];
    private int         numQuads;

    public  Appearance      appearance;
    public  Texture2D       texture;
    public  CompositingMode compositingMode;
    private TriangleStripArray stripArray;


    /**
     * Constructor of the class, starts with a single empty quad.
     * @param id id of the mesh
     */
    public TileMesh(String id)
    {
        super(id);

        vertexBuffer   = new VertexBuffer();
        appearance     = new Appearance();
        stripArray     = null;



        vertices  = new short[]
        {
            0,0,0,
            0,0,0,
            0,0,0,
            0,0,0
        };
        texCoordData = new short[]
        {
            0,0,
            0,0,
            0,0,
            0,0
        };


        // 8 / 8 gives 1 quad for the starting array.
        numQuads = texCoordData.length / 8; //2 UV (16 bits ints) coords per vertex,  4 vertices.


    }


    /**
     * Method that it realized the rendering of the meshes of each triangle
     * defined in the constructor
     */
    public final void render(Graphics3D g3d)
    {
        if(tiles.size() == 0  || !enabled)
            return;


        try
        {

            // stripArray stays null until setTexture has run, so nothing is drawn before then.
            if(stripArray != null)
                g3d.render(vertexBuffer, stripArray, appearance, new Transform() );
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Metodo que realizar la constuccion de los triangulos
     */
    public final boolean buildGeometry()
    {
        // Needs positions and texCoords from an earlier setTexture, because the arrays are
        // refilled in place, not created. Returns false when this guard fails, or when the build
        // throws, as it does before setTexture or with more tiles than the arrays hold.
        if( !(super.buildGeometry() &&  enabled && tiles.size() > 0 ) )
            return false;


        try
        {

            numQuads = tiles.size();

            // texCoords.set below writes tiles × 4 vertices, at most the room that setTexture
            // made.
            int numVertices = numQuads * 4; //4 vertices per tile

            //BUILD FINAL DATA STRUCTURE.
            int v=0;
            int t=0;

            for(int i=0; i<tiles.size(); i++)
            {
                 //each tile uses 4 vertices, each vertex has 3 dimensions.
                Tile tile = (Tile)tiles.elementAt(i);

                // Each corner is the tile centre plus the offset plus or minus size, so a quad is
                // 2 × size wide. Example: wx 10, offsetX 0, size 8 gives x from 2 to 18.
                int wx   = tile.position[0];
                int wy   = tile.position[1];
                int wz   = tile.position[2];
                int size = tile.size;

                // Orientation 0 runs from (-size,-size,-size) to (size,size,size), so the quad is
                // tilted across all three axes. An orientation other than 0, 1 or 2 leaves these
                // slots with their earlier contents.
                if(orientation == 0)
                {
                    // The short cast wraps any sum outside -32768..32767.
                    vertices[v + 0] = (short) (size * -1 + offsetX + wx);
                    vertices[v + 1] = (short) (size * -1 + offsetY + wy);
                    vertices[v + 2] = (short) (size * -1 + offsetZ + wz);
                    vertices[v + 3] = (short) (size + offsetX + wx);
                    vertices[v + 4] = (short) (size * -1 + offsetY + wy);
                    vertices[v + 5] = (short) (size * -1 + offsetZ + wz);

                    vertices[v + 6] = (short) (size * -1 + offsetX + wx);
                    vertices[v + 7] = (short) (size + offsetY + wy);
                    vertices[v + 8] = (short) (size + offsetZ + wz);
                    vertices[v + 9] = (short) (size + offsetX + wx);
                    vertices[v + 10]= (short) (size + offsetY + wy);
                    vertices[v + 11]= (short) (size + offsetZ + wz);
                }
                else
                if(orientation == 2)
                {
                     // Orientation 2 keeps z fixed at offsetZ + wz. The corners are ordered
                     // right-bottom, right-top, left-bottom, left-top.
                     vertices[v + 0] = (short) (size + offsetX + wx );
                     vertices[v + 1] = (short) (size * -1 + offsetY + wy );
                     vertices[v + 2] = (short) (0 + offsetZ + wz );
                     vertices[v + 3] = (short) (size + offsetX + wx );
                     vertices[v + 4] = (short) (size + offsetY + wy );
                     vertices[v + 5] = (short) (0 + offsetZ + wz );

                     vertices[v + 6] = (short) (size * -1 + offsetX + wx );
                     vertices[v + 7] = (short) (size * -1 + offsetY + wy );
                     vertices[v + 8] = (short) (0 + offsetZ + wz );
                     vertices[v + 9] = (short) (size * -1 + offsetX + wx );
                     vertices[v + 10] = (short) (size + offsetY + wy );
                     vertices[v + 11] = (short) (0 + offsetZ + wz );
                }
                else
                if(orientation == 1)
                {
                     // Orientation 1 keeps x fixed at offsetX + wx and spans y and z.
                     vertices[v + 0] = (short) (0 + offsetX + wx );
                     vertices[v + 1] = (short) (size * -1 + offsetY + wy );
                     vertices[v + 2] = (short) (size * -1 + offsetZ + wz );
                     vertices[v + 3] = (short) (0 + offsetX + wx );
                     vertices[v + 4] = (short) (size + offsetY + wy );
                     vertices[v + 5] = (short) (size * -1 + offsetZ + wz );

                     vertices[v + 6] = (short) (0 + offsetX + wx );
                     vertices[v + 7] = (short) (size * -1 + offsetY + wy );
                     vertices[v + 8] = (short) (size + offsetZ + wz );
                     vertices[v + 9] = (short) (0 + offsetX + wx );
                     vertices[v + 10] = (short) (size + offsetY + wy );
                     vertices[v + 11] = (short) (size + offsetZ + wz );
                }

                v += 12;

                    // Each tile bound gets one added. With the 1/256 scale below, u0 = 0 maps to
                    // 1/256. Order per tile is (u0,v0), (u0,v1), (u1,v0), (u1,v1).
                    texCoordData[t + 0] = (short) (tile.u0 + 1);
                    texCoordData[t + 1] = (short) (tile.v0 + 1);
                    texCoordData[t + 2] = (short) (tile.u0 + 1);
                    texCoordData[t + 3] = (short) (tile.v1 + 1);
                    texCoordData[t + 4] = (short) (tile.u1 + 1);
                    texCoordData[t + 5] = (short) (tile.v0 + 1);
                    texCoordData[t + 6] = (short) (tile.u1 + 1);
                    texCoordData[t + 7] = (short) (tile.v1 + 1);
                    t += 8;

            } //loop tiles

            // Slots of removed tiles go back to the origin, so their quads draw nothing.
            for(; v<vertices.length; v++)
                vertices[v] = 0;

            positions.set(0, vertices.length/3, vertices   );
            texCoords.set(0, numVertices, texCoordData);

            // Scale 1 keeps positions in the same units as the tile values.
            vertexBuffer.setPositions( positions, 1.f, null );
            vertexBuffer.setTexCoords   (0, texCoords, 0.00390625f, null); //texture coords scaled by 1/256

        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }



    /**
     * Method that receives like parameter an object of the Texture type and asigns this texture to each triangle
     * defined in the constructor
     */
    public final void setTexture(Texture2D texture)
    {
        try
        {
            this.texture = texture;

            PolygonMode pm= new PolygonMode();
            pm.setCulling( PolygonMode.CULL_NONE );

            // A new CompositingMode and PolygonMode are made on every call and set on the shared
            // appearance, replacing the earlier ones.
            this.compositingMode = new CompositingMode();
            this.compositingMode.setBlending( CompositingMode.ALPHA_ADD );
            this.appearance.setCompositingMode( compositingMode );
            this.appearance.setPolygonMode( pm );

            this.appearance.setTexture(0, this.texture );


            try
            {
                int t=0;

                //BUILD FINAL DATA STRUCTURE.
                numQuads       = tiles.size();

                int vIndex  = 0;

                //room for every tile, and for at least 10 quads
                // Fresh arrays on every call, so slots past the last tile stay zero.
                vertices = new short[Math.max(numQuads, 10) * 12];

                texCoordData = new short[Math.max(numQuads, 10) * 8];

                int v=0;
                int r=0;

                for(int i=0; i<tiles.size(); i++)
                {
                     //each tile uses 4 vertices, each vertex has 3 dimensions.
                    Tile tile = (Tile)tiles.elementAt(i);

                    int wx   = tile.position[0];
                    int wy   = tile.position[1];
                    int wz   = tile.position[2];
                    int size = tile.size;

                    if(orientation == 0)
                    {
                        vertices[v + 0] = (short) (size * -1 + offsetX + wx);
                        vertices[v + 1] = (short) (size * -1 + offsetY + wy);
                        vertices[v + 2] = (short) (size * -1 + offsetZ + wz);
                        vertices[v + 3] = (short) (size + offsetX + wx);
                        vertices[v + 4] = (short) (size * -1 + offsetY + wy);
                        vertices[v + 5] = (short) (size * -1 + offsetZ + wz);

                        vertices[v + 6] = (short) (size * -1 + offsetX + wx);
                        vertices[v + 7] = (short) (size + offsetY + wy);
                        vertices[v + 8] = (short) (size + offsetZ + wz);
                        vertices[v + 9] = (short) (size + offsetX + wx);
                        vertices[v + 10]= (short) (size + offsetY + wy);
                        vertices[v + 11]= (short) (size + offsetZ + wz);
                    }
                    else
                    if(orientation == 2)
                    {
                         vertices[v + 0] = (short) (size + offsetX + wx );
                         vertices[v + 1] = (short) (size * -1 + offsetY + wy );
                         vertices[v + 2] = (short) (0 + offsetZ + wz );
                         vertices[v + 3] = (short) (size + offsetX + wx );
                         vertices[v + 4] = (short) (size + offsetY + wy );
                         vertices[v + 5] = (short) (0 + offsetZ + wz );

                         vertices[v + 6] = (short) (size * -1 + offsetX + wx );
                         vertices[v + 7] = (short) (size * -1 + offsetY + wy );
                         vertices[v + 8] = (short) (0 + offsetZ + wz );
                         vertices[v + 9] = (short) (size * -1 + offsetX + wx );
                         vertices[v + 10] = (short) (size + offsetY + wy );
                         vertices[v + 11] = (short) (0 + offsetZ + wz );
                    }
                    else
                    if(orientation == 1)
                    {
                         vertices[v + 0] = (short) (0 + offsetX + wx );
                         vertices[v + 1] = (short) (size * -1 + offsetY + wy );
                         vertices[v + 2] = (short) (size * -1 + offsetZ + wz );
                         vertices[v + 3] = (short) (0 + offsetX + wx );
                         vertices[v + 4] = (short) (size + offsetY + wy );
                         vertices[v + 5] = (short) (size * -1 + offsetZ + wz );

                         vertices[v + 6] = (short) (0 + offsetX + wx );
                         vertices[v + 7] = (short) (size * -1 + offsetY + wy );
                         vertices[v + 8] = (short) (size + offsetZ + wz );
                         vertices[v + 9] = (short) (0 + offsetX + wx );
                         vertices[v + 10] = (short) (size + offsetY + wy );
                         vertices[v + 11] = (short) (size + offsetZ + wz );
                    }

                    v += 12;

                        texCoordData[t + 0] = (short) (tile.u0 + 1);
                        texCoordData[t + 1] = (short) (tile.v0 + 1);
                        texCoordData[t + 2] = (short) (tile.u0 + 1);
                        texCoordData[t + 3] = (short) (tile.v1 + 1);
                        texCoordData[t + 4] = (short) (tile.u1 + 1);
                        texCoordData[t + 5] = (short) (tile.v0 + 1);
                        texCoordData[t + 6] = (short) (tile.u1 + 1);
                        texCoordData[t + 7] = (short) (tile.v1 + 1);
                        t += 8;

                } //loop tiles


                // 120 / 3 = 40 for up to 10 tiles, 4 per tile above that. Quads with no tile
                // keep all corners at the origin.
                int numVertices = vertices.length/3;


                // Component size 2 means the data are shorts, matching the arrays.
                positions = new VertexArray(numVertices, 3, 2);
                positions.set(0, numVertices, vertices   );

                texCoords = new VertexArray(numVertices, 2, 2);
                texCoords.set(0, numVertices, texCoordData);

                vertexBuffer.setPositions( positions, 1.f, null );
                vertexBuffer.setTexCoords   (0, texCoords, 0.00390625f, null); //texture coords scaled by 1/256


                // One strip of 4 vertices per quad: 40 / 4 = 10 strips for up to 10 tiles, each
                // drawn as two triangles, starting at vertex 0.
                int[] stripLength = new int[ numVertices/4];
                for(int i=0; i<stripLength.length; i++)
                    stripLength[i] = 4;

                // Created last, so render draws only once vertex data and appearance are in place.
                stripArray = new TriangleStripArray(0, stripLength);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }



        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }






} //TileMesh
