/**
 * A bullet keeps its state as bits in one int: persistent 0x1, exploding 0x10, fired 0x100 and
 * dead 0x1000, where the last three are cleared through nibble masks. launch sets position, speed
 * and drift and marks the bullet fired. update moves it each frame until it leaves the band tied
 * to GameView.scrollY or the screen width, then marks it exploding and not fired. checkCollision
 * kills it and hits the plane when their boxes overlap. hitPoints is one static table shared by
 * all bullets.
 */
public final class Bullet
{
    private int flags;
    private static final int DEAD_MASK=0x0000f000;
    private static final int EXPLODING_MASK=0x000000f0;
    private static final int FIRE_MASK=0x00000f00;
    public int posX;
    public int posY;
    public int speed;
    public int drift;
 
    private void setPersistent()
    {
        flags|=0x00000001;
    }
   
    private void explode()
    {
        flags|=0x00000010;
        posX=-20; //moves the item outside the screen
    }
    
    private void resetExploding()
    {
        flags = flags  & (~EXPLODING_MASK);
    }
    
    private boolean isExploding()
    {
        if ((flags & 0x00000010)!=0){
            return true;
        } else {
            return false;
        }
    }
    
    public boolean isFired(){
        if ((flags & 0x00000100)!=0){
            return true;
        } else {
            return false;
        }
    }
    
    private void fire(){
        flags|=0x00000100;
    }
    
    private void resetFired(){
        flags = flags  & (~FIRE_MASK);
    }
    
    public void kill(){
        flags|=0x00001000;
        resetFired();
        posX=-30;//move the item outside the screen
        posY=-1;//move the item outside the screen
    }
    
    private boolean isDead()
    {
        if ((flags & 0x00001000)!=0){
            return true;
        } else {
            return false;
        }
    }
    
    private void resetDead(){
        flags = flags  & (~DEAD_MASK);
    }
  
    public Bullet(boolean persistent)
    {
        resetDead();
        resetExploding();
        resetFired();
        
        // Each construction replaces the shared static table with rows {0,0} and {1,0}, so every
        // bullet sees the copy made last.
        hitPoints = new int[2][];
        int[] item = new int[2];
        item[0]=0;
        item[1]=0;
        hitPoints[0]=item;
        
        item = new int[2];
        item[0]=1;
        item[1]=0;
        hitPoints[1]=item;
        
        if (persistent==true)
            setPersistent();
    }
    
    public boolean launch(int _posX,int _posY,int _drift,int _speed)
    {
        //cannot launch a running bullet
        if (isFired()){
            // The running bullet is left unchanged; it can be launched again only after update or
            // kill clears the fired bit.
            return false;
        } else {
        //launch a new bullet
            posX=_posX;
            posY=_posY;
            speed=_speed;
            drift=_drift;
            resetDead();
            resetExploding();
            fire();
            return true;
        }
    }
    
    public void update()
    {
        int scrollingPos=GameView.scrollY;
        //quit if I'm not loaded
        if (isExploding()||isDead()) return;
        posY+=speed;
        posX+=drift;
        // Example: with scrollY 100 the allowed band is y 100..420, so a bullet at y 421 or x -1
        // explodes.
        if (( (posY>scrollingPos+320) || (posY<scrollingPos)) || (posX>PetrolLevel.getScreenWidth()+5) || (posX<0))
        {
            explode();
            resetFired();
            return;
        }
    }
 
    public static int hitPoints[][];
 
    public String toString(){
        return "<<BULLET>>"+"[POS:"+posX+","+posY+"; V:"+speed+" isAlive:"+(!isExploding() && !isDead())+" isFired:"+isFired()+"]";
    }
  
    public void checkCollision(Plane plane){
        if ((isFired()==true) && (plane.alive)){
            // Example: for a plane at (50,200) this holds for bullet y 171..197 and x 48..74.
            if ((posY-2)<=(plane.posY-5)&&((posY)>=(plane.posY-36+5+2))&&(posX<=(plane.posX+24))&&((posX+2)>=(plane.posX))){
                kill();
                resetFired();
                plane.hit(null);
            }
        }
    }
}
