/*
 * Checks Sprite.draw with frame 1 of SpriteSheetTest's sheet. Nothing appears while the sprite is
 * not visible. A visible sprite lands at its source 4,2 less the camera 2,1. A box that lies off
 * screen after the camera shift culls the sprite.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SpriteTest {

    @Test
    void drawsAtSourceLessCameraAndCullsByItsBox() throws Exception {
        Resources.sheets[1] = SpriteSheetTest.sheet(0);
        Engine.screenWidth = 6;
        Engine.screenHeight = 4;
        Engine.cameraX = 2;
        Engine.cameraY = 1;
        Sprite sprite = new Sprite((short)4, (short)8, (short)3, (short)6, (short)4, (short)2, (short)0, 0);
        sprite.sheet = 1;
        sprite.index = 1;
        Engine.screen = new Surface(6, 4);
        sprite.draw();
        assertEquals("....../....../....../......", TestFiles.rows(Engine.screen));

        sprite.visible = true;
        sprite.draw();
        assertEquals("....../....../....25/...333", TestFiles.rows(Engine.screen));

        // the box alone decides: off the right, left, bottom and top of the screen
        short[][] boxes = {{9, 12, 3, 6}, {-4, 1, 3, 6}, {4, 8, 6, 9}, {4, 8, -3, 0}};
        for (short[] box : boxes) {
            sprite.left = box[0];
            sprite.right = box[1];
            sprite.top = box[2];
            sprite.bottom = box[3];
            Engine.screen = new Surface(6, 4);
            sprite.draw();
            assertEquals("....../....../....../......", TestFiles.rows(Engine.screen));
        }
    }
}
