/*
 * Checks that the generator throws IllegalStateException instead of issuing an id once its last
 * timestamp is later than the current clock.
 */
package basic.framework.components.mybatis.common.utils.id;

import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.Assert.assertTrue;

public class SnowflakeIdGeneratorTest {

    @Test(expected = IllegalStateException.class)
    public void clockThatWentBackwardsGivesNoId() {
        SnowflakeIdGenerator generator = new SnowflakeIdGenerator(3);
        // A first id is taken so the generator is shown working before its timestamp is moved.
        assertTrue(generator.nextId() > 0);
        // the last id was issued a minute ahead of the clock
        ReflectionTestUtils.setField(generator, "lastTimestamp", System.currentTimeMillis() + 60000);
        generator.nextId();
    }
}
