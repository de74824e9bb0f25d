/*
 * Runs a fixed pool of 64 particles and up to 7 particle types. Positions, velocities, sizes and
 * colours are kept in 16.16 fixed point. addSprite registers a type with its motion flags, shape
 * and per-tick size and colour steps. spawn claims the first free slot, update ages and moves each
 * live particle once per tick, and draw renders each one offset by GameCore.posX and posY. A
 * particle's type index must come from addSprite, because update and draw index type with it
 * directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ParticleSystem {

    public int capacity = 64;
    public int particleData[][];
    public boolean alive[];
    public int i;
    public int type[][];
    public int spriteIndex = -1;
    public int currentSize;

    public ParticleSystem() {
        this.capacity = 64;
        // Per-particle slots: [0] and [1] position, [16] and [17] the previous position, [2] type,
        // [3] life, [4] age, and [6] and [7] velocity, all 16.16 except type, life and age.
        this.particleData = new int[capacity][19];
        this.alive = new boolean[capacity];
        this.type = new int[7][16];
        this.spriteIndex = -1;
    }

    /**
     * Returns the new type index, or -1 once all 7 types are used. Size runs from sR to sG, red
     * from sB to eB, green from eR to uR and blue from eG to uG, each over uB + 1 steps. With sR
     * 2, sG 10 and uB 7, the size step is (8 << 16) / 8, one pixel per tick.
     */
    public int addSprite(int flags, int shape, int sR, int sG, int sB, int eR, int eG, int eB, int uR, int uG, int uB) {
        if (this.spriteIndex < type.length - 1) {
            this.spriteIndex++;
            this.type[spriteIndex][0] = flags;
            this.type[spriteIndex][14] = ((sG - sR << 16) / (uB + 1));
            this.type[spriteIndex][15] = shape;
            this.type[spriteIndex][5] = sR << 16;
            this.type[spriteIndex][8] = ((eB - sB << 16) / (uB + 1));
            this.type[spriteIndex][9] = ((uR - eR << 16) / (uB + 1));
            this.type[spriteIndex][10] = ((uG - eG << 16) / (uB + 1));
            this.type[spriteIndex][11] = sB << 16;
            this.type[spriteIndex][12] = eR << 16;
            this.type[spriteIndex][13] = eG << 16;
            return this.spriteIndex;
        }
        return -1;
    }

    public void spawn(int spriteIndex, int positionX, int positionY, int velocityX, int velocityY, int life) {
        try {
            i = 0;
            // Finds the first free slot. When all 64 are alive, the scan reads alive[64] and
            // throws, and the catch drops the spawn.
            while (this.alive[i] && i < this.capacity) {
                i++;
            }
            if (i < this.capacity) {
                this.alive[i] = true;
                this.particleData[i][0] = positionX << 16;
                this.particleData[i][1] = positionY << 16;
                this.particleData[i][16] = positionX << 16;
                this.particleData[i][17] = positionY << 16;
                this.particleData[i][2] = spriteIndex;
                this.particleData[i][3] = life;
                this.particleData[i][4] = 0;
                // Velocities are stored as given, so callers pass them already in 16.16 units.
                this.particleData[i][6] = velocityX;
                this.particleData[i][7] = velocityY;
            }
        } catch (Exception ex) {
        }
    }

    public void update() {
        for (i = 0; i < this.capacity; i++) {
            if (this.alive[i]) {
                // The previous position is kept before moving so shape 4 can draw a trail line
                // from it.
                this.particleData[i][16] = this.particleData[i][0];
                this.particleData[i][17] = this.particleData[i][1];
                this.particleData[i][4]++;
                // A particle dies once its age exceeds its life, but it still moves on this last
                // tick.
                if (this.particleData[i][4] > this.particleData[i][3]) {
                    this.alive[i] = false;
                }
                // Flag bit 1 moves x, bit 2 moves y, and bit 4 adds 98304 / 3 = 32768 (half a
                // pixel in 16.16) to the y velocity each tick.
                if ((this.type[this.particleData[i][2]][0] & 1) > 0) {
                    this.particleData[i][0] += this.particleData[i][6];
                }
                if ((this.type[this.particleData[i][2]][0] & 2) > 0) {
                    this.particleData[i][1] += this.particleData[i][7];
                }
                if ((this.type[this.particleData[i][2]][0] & 4) > 0) {
                    this.particleData[i][7] += 98304 / 3;
                }
            }
        }
    }

    public void draw(Graphics g) {
        for (i = 0; i < this.capacity; i++) {
            if (this.alive[i]) {
                // Size and each colour channel are start + age × step, shifted down to whole
                // units. Age keeps counting past uB, so the values go on changing after their end
                // value.
                currentSize = this.type[this.particleData[i][2]][5] + this.particleData[i][4] * this.type[this.particleData[i][2]][14] >> 16;
                g.setColor(this.type[this.particleData[i][2]][11] + this.particleData[i][4] * this.type[this.particleData[i][2]][8] >> 16, this.type[this.particleData[i][2]][12] + this.particleData[i][4] * this.type[this.particleData[i][2]][9] >> 16, this.type[this.particleData[i][2]][13] + this.particleData[i][4] * this.type[this.particleData[i][2]][10] >> 16);
                // Shapes 0 to 3 are a filled circle, a filled square, a circle outline and a
                // square outline, centred on the position. Shape 4 is a line from the previous
                // position to the current one. Other shape values draw nothing.
                switch (this.type[this.particleData[i][2]][15]) {
                    case 0:
                        g.fillArc((this.particleData[i][0] >> 16) - GameCore.posX - (currentSize >> 1), (this.particleData[i][1] >> 16) - GameCore.posY - (currentSize >> 1), currentSize, currentSize, 0, 360);
                        break;
                    case 1:
                        g.fillRect((this.particleData[i][0] >> 16) - GameCore.posX - (currentSize >> 1), (this.particleData[i][1] >> 16) - GameCore.posY - (currentSize >> 1), currentSize, currentSize);
                        break;
                    case 2:
                        g.drawArc((this.particleData[i][0] >> 16) - GameCore.posX - (currentSize >> 1), (this.particleData[i][1] >> 16) - GameCore.posY - (currentSize >> 1), currentSize, currentSize, 0, 360);
                        break;
                    case 3:
                        g.drawRect((this.particleData[i][0] >> 16) - GameCore.posX - (currentSize >> 1), (this.particleData[i][1] >> 16) - GameCore.posY - (currentSize >> 1), currentSize, currentSize);
                        break;
                    case 4:
                        g.drawLine((this.particleData[i][0] >> 16) - GameCore.posX, (this.particleData[i][1] >> 16) - GameCore.posY, (this.particleData[i][16] >> 16) - GameCore.posX, (this.particleData[i][17] >> 16) - GameCore.posY);
                        break;
                }
            }
        }
    }
}
