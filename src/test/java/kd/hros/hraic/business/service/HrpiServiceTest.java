/*
 * Builds the person data of the logged-in user from the hrpi tables. Each current record is kept
 * whole under its table name and also flattened into keys of the form table.table.field, with
 * references ending in .id. Records no longer current or out of business are dropped, and a user
 * with no person link gets null.
 */
package kd.hros.hraic.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hros.hraic.HostTest;

class HrpiServiceTest extends HostTest {
    private final HrpiService hrpi = HrpiService.getInstance();

    @Test
    void paramsForMatchHoldEachCurrentRecordWholeAndFlattened() {
        Map<String, Object> params = hrpi.buildParamsForMatch();

        assertEquals(4001, ((DynamicObject)params.get("hrpi_empentrel")).getPkValue());
        assertEquals("张三", params.get("hrpi_empentrel.hrpi_empentrel.name"));
        assertEquals(11, params.get("hrpi_empentrel.hrpi_empentrel.laborreltype.id"));
        assertEquals(62, params.get("hrpi_empposorgrel.hrpi_empposorgrel.position.id"));
        assertEquals("销售经理", params.get("hrpi_empposorgrel.hrpi_empposorgrel.positionname"));
        assertEquals(72, params.get("hrpi_empjobrel.hrpi_empjobrel.joblevel.id"));
        assertEquals(5201, ((DynamicObject)params.get("hrpi_empcadre")).getPkValue());
    }

    @Test
    void recordsOutOfBusinessAreLeftOut() {
        // Each table is dropped on its own flag: the cadre record when businessstatus is 0, the
        // job and entry records when iscurrentversion is 0. The untouched position record stays.
        row("hrpi_empcadre", 5201).put("businessstatus", "0");
        row("hrpi_empjobrel", 5101).put("iscurrentversion", "0");
        row("hrpi_empentrel", 4001).put("iscurrentversion", "0");

        Map<String, Object> params = hrpi.buildParamsForMatch();

        assertFalse(params.containsKey("hrpi_empcadre"));
        assertFalse(params.containsKey("hrpi_empjobrel"));
        assertFalse(params.containsKey("hrpi_empentrel"));
        assertTrue(params.containsKey("hrpi_empposorgrel"));
    }

    @Test
    void userWithoutPersonHasNoParams() {
        RequestContext.get().setCurrUserId(2002L);
        assertNull(hrpi.buildParamsForMatch());
        // queryPersonInfoByUserIds gives an empty map for an unlinked user, and for user 2001 a
        // map whose employee entry is the long 3001.
        assertTrue(HrpiService.queryPersonInfoByUserIds(2002L).isEmpty());
        assertEquals(3001L, HrpiService.queryPersonInfoByUserIds(2001L).get("employee"));
    }

    @Test
    void primaryAssignmentWithOrWithoutProperties() {
        // An empty property list loads the whole primary assignment, start date included. Naming
        // only position loads just that field, so startdate reads as null.
        DynamicObject whole = hrpi.getEmpposorgrelByEmployeeId(3001L, "");
        assertEquals(5001, whole.getPkValue());
        assertEquals("2022-01-01", whole.getString("startdate"));

        DynamicObject some = hrpi.getEmpposorgrelByEmployeeId(3001L, "position");
        assertEquals(62L, some.getLong("position.id"));
        assertNull(some.get("startdate"));
    }
}
