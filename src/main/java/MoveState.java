/**
 * Class for the basic control of the moviments of user in the world
 */
public final class MoveState
{
    public byte stepX;
    public byte stepY;
    public int  posX;
    public int  posY;
    public int  posZ;
    public int  waitTimer;
    public byte stepZ;
    public byte waitDir;



    /**
     * Starts at the origin with waitTimer 0. stepX begins at 2, while stepY, stepZ and waitDir
     * begin at 1.
     */
    public MoveState( )
    {
                 this.stepX = 2;
                 this.stepY = 1;
                 this.posX  = 0;
                 this.posY  = 0;
                 this.posZ  = 0;
                 this.waitTimer  = 0;
                 this.stepZ = 1;
                 this.waitDir = 1;

    }

    /**
     * Prints the position, wait timer and wait direction, but leaves out the three step values.
     */
    public final String toString()
    {
      return "gx:" + (this.posX) +
                " gy:" + (this.posY) +
                " gz:" + (this.posZ) +
                " waitTim:" + (this.waitTimer) +
                " waitDir:" + (this.waitDir);
    }



}
