package com.prilerex.conference.android.fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.aldanor.common.v10.util.BaseDatabaseAdaptor;

import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ManageGroups, EditGroup and SelectGroup, started by intent; groups kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private Host h;

    @After
    public void close() {
        if (h != null) h.close();
    }

    /** Logged in, with two address-book contacts (rows 0 and 1 of EditGroup's list). */
    private void logIn() {
        h = Host.start(phone -> {
            phone.contacts.add("Ann Lee", "2405550101", "ann@example.com");
            phone.contacts.add("Bob Ray", "2405550102", "bob@example.com");
        });
        h.signUpAndLogIn("Gus", "Roe", "gus@example.com", "secret1");
    }

    /** The app starts again and logs in with its stored token; the user's tables are loaded then. */
    private void restart() {
        h.restart();
        h.waitFor(Home.class, 5000);
        assertTrue(h.waitUntil(() -> !SettingsManager.getInstance(null).getSuccessfulLoginName().isEmpty(), 10000));
        h.waitForServer(20000); // the tables load after the name is set, on the same thread
    }

    /** A new group through EditGroup, started from Home. */
    private void newGroup(String name, int contactRow) {
        h.startActivity(new Intent(h.app, EditGroup.class));
        h.type(R.id.group_name_edittext, name);
        h.clickListItem(R.id.group_member_list, contactRow);
        h.click(R.id.saveButton);
        h.waitFor(Home.class, 1000);
    }

    /** Long-press on a group of ManageGroups, then the item of the choice that shows (0 Edit, 1 Delete). */
    private void groupChoice(int row, int item) {
        h.longClickListItem(R.id.manage_group_list, row);
        h.clickListItem(((AlertDialog) h.dialog()).getListView().getId(), item);
    }

    private static List<String> names(List<Integer> participantIds) {
        List<String> names = new ArrayList<>();
        SettingsManager sm = SettingsManager.getInstance(null);
        if (participantIds != null) for (int id : participantIds) names.add(sm.getParticipantById(id).getName());
        return names;
    }

    private List<String> draftNames() {
        return names(SettingsManager.getInstance(null).getDraftConferenceCall().getParticipantList());
    }

    @Test
    public void groupsToggleRenameAndDeletedStayDeleted() {
        logIn();
        newGroup("Team", 0);
        newGroup("Crew", 1);
        h.menu(ApplicationMenu.SCHEDULE_ID);
        h.waitFor(EditDetails.class, 2000);

        h.startActivity(new Intent(h.app, ManageGroups.class));
        String text = h.screenText();
        assertTrue(text, text.indexOf("Crew") >= 0 && text.indexOf("Crew") < text.indexOf("Team"));
        h.clickListItem(R.id.manage_group_list, 1);
        assertEquals(List.of("Ann Lee"), draftNames());
        h.clickListItem(R.id.manage_group_list, 1);
        assertEquals(List.of(), draftNames());

        groupChoice(0, 0);
        h.waitFor(EditGroup.class, 1000);
        h.type(R.id.group_name_edittext, "Squad");
        h.click(R.id.saveButton);
        h.waitFor(ManageGroups.class, 1000);
        text = h.screenText();
        assertTrue(text, text.contains("Squad") && !text.contains("Crew"));

        groupChoice(0, 1);
        text = h.screenText();
        assertTrue(text, !text.contains("Squad") && text.contains("Team"));
        groupChoice(0, 1);
        assertTrue(h.screenText().contains(h.app.getString(R.string.NoGroups)));
        h.click(R.id.saveButton);
        h.waitFor(EditDetails.class, 1000);

        restart();
        h.startActivity(new Intent(h.app, SelectGroup.class));
        assertTrue(SettingsManager.getInstance(null).getGroupList().isEmpty());
        assertTrue(h.screenText().contains(h.app.getString(R.string.NoGroups)));
    }

    @Test
    public void editedMembersAreKeptAndSelectGroupReturnsTheGroup() {
        logIn();
        newGroup("Team", 0);
        h.menu(ApplicationMenu.SCHEDULE_ID);
        h.waitFor(EditDetails.class, 2000);
        h.startActivity(new Intent(h.app, ManageGroups.class));
        groupChoice(0, 0);
        h.waitFor(EditGroup.class, 1000);
        h.clickListItem(R.id.group_member_list, 0);
        h.clickListItem(R.id.group_member_list, 1);
        h.click(R.id.saveButton);
        h.waitFor(ManageGroups.class, 1000);
        h.click(R.id.saveButton);

        restart();
        assertEquals(List.of("Bob Ray"), names(SettingsManager.getInstance(null).getGroup("Team").getParticipantList()));
        Activity select = h.startActivity(new Intent(h.app, SelectGroup.class));
        h.clickListItem(R.id.single_select_dialog_item_list, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("Team", shadowOf(select).getResultIntent().getStringExtra(SelectGroup.SELECT_GROUP_RESULT_KEY));
    }

    @Test
    public void groupWithoutNameOrMembersIsRefused() {
        logIn();
        h.startActivity(new Intent(h.app, EditGroup.class));
        h.click(R.id.saveButton);
        assertTrue(h.screenText().contains(h.app.getString(R.string.group_name_invalid)));
        h.dialogButton(DialogInterface.BUTTON_POSITIVE);
        h.type(R.id.group_name_edittext, "Team");
        h.click(R.id.saveButton);
        assertTrue(h.screenText().contains(h.app.getString(R.string.group_is_empty)));
        h.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(EditGroup.class, h.top().getClass());
        assertTrue(SettingsManager.getInstance(null).getGroupList().isEmpty());
    }

    @Test
    public void cancelDropsANewGroupAndBackKeepsARemovalThatWasSaved() {
        logIn();
        h.menu(ApplicationMenu.SCHEDULE_ID);
        h.waitFor(EditDetails.class, 2000);
        h.startActivity(new Intent(h.app, EditGroup.class).putExtra(EditGroup.applyGroupImmediately, true));
        h.clickListItem(R.id.group_member_list, 0);
        h.click(R.id.cancelButton);
        h.waitFor(EditDetails.class, 1000);
        assertEquals(List.of(), draftNames());

        h.startActivity(new Intent(h.app, EditGroup.class));
        h.type(R.id.group_name_edittext, "Team");
        h.clickListItem(R.id.group_member_list, 0);
        h.clickListItem(R.id.group_member_list, 1);
        h.click(R.id.saveButton);
        h.waitFor(EditDetails.class, 1000);
        h.startActivity(new Intent(h.app, ManageGroups.class));
        groupChoice(0, 0);
        EditGroup edit = h.waitFor(EditGroup.class, 1000);
        ListView list = (ListView) h.view(R.id.group_member_list);
        shadowOf(list).populateItems();
        edit.registerForContextMenu(list.getChildAt(0)); // the screen's remove item, on Ann's row
        h.contextMenu(list.getChildAt(0), ApplicationMenu.DELETE_PARTICIPANT);
        h.back();
        assertEquals(List.of("Bob Ray"), names(SettingsManager.getInstance(null).getGroup("Team").getParticipantList()));
    }

    /** After a restart, the tables loaded for the user hold the ids up to the largest: a new id is above it. */
    @Test
    public void newIdAfterRestartIsAboveTheLoadedOnes() {
        logIn();
        newGroup("Team", 0);
        h.restart(); // Home opens at the next step, so the tables load here as the account's Get loads them
        SettingsManager sm = SettingsManager.getInstance(h.app);
        sm.setSuccessfulLoginName(sm.getLoginName());
        int next = sm.getNextId();
        assertTrue(sm.getGroup("Team").getId() < next);
        for (Participant p : sm.copyParticipants()) assertTrue(p.getId() < next);
        for (DialinNumber d : sm.getAllDialinNumbers(true)) assertTrue(d.getId() < next);
    }

    /** A participant looked up by id is gone once deleted, and the user's are gone after a log-out. */
    @Test
    public void lookupByIdForgetsDeletedAndLoggedOutParticipants() {
        logIn();
        newGroup("Team", 0);
        SettingsManager sm = SettingsManager.getInstance(null);
        int ann = sm.getGroup("Team").getParticipantList().get(0);
        assertEquals(List.of("Ann Lee"), names(List.of(ann)));
        Participant dee = sm.addParticipant(new Participant(-1, "Dee Moss", "dee@example.com", "", 1));
        assertSame(dee, sm.getParticipantById(dee.getId()));
        sm.deleteParticipant(dee);
        assertNull(sm.getParticipantById(dee.getId()));
        sm.logOut();
        assertNull(sm.getParticipantById(ann));
    }

    /** Another account logs in on the Login screen that an expired session opens, without a log-out. */
    @Test
    public void anotherAccountGetsItsOwnGroups() {
        logIn();
        newGroup("Team", 0);
        SettingsManager sm = SettingsManager.getInstance(null);
        h.startActivity(new Intent(h.app, Login.class));
        h.signUpAndLogIn("Ivy", "Lam", "ivy@example.com", "secret2");
        assertNull(sm.getGroup("Team"));
        h.startActivity(new Intent(h.app, Login.class));
        h.type(R.id.login_name_value, "gus@example.com");
        h.type(R.id.login_password_value, "secret1");
        h.click(R.id.loginButton);
        h.waitFor(Home.class, 20000);
        assertNotNull(sm.getGroup("Team"));
    }

    /** Each user's tables are in a file of their own, and an upgrade whose step fails is not marked done. */
    @Test
    public void userDatabasesAreApartAndAFailedUpgradeIsNotMarkedDone() {
        Context app = RuntimeEnvironment.getApplication();
        table(app, "a@b64c.de", 7).open().close();
        table(app, "a64b@c.de", 7).open().close();
        assertEquals(2, Arrays.stream(app.databaseList()).filter(n -> n.startsWith("Probe") && n.endsWith(".db")).count());

        BaseDatabaseAdaptor.addTableClass(FailingUpgrade.class);
        BaseDatabaseAdaptor failed = table(app, "a@b64c.de", 8);
        try {
            failed.open();
            fail("the failed upgrade step was dropped");
        } catch (SQLException expected) {
            failed.close(); // as the tables' load and save do after an error
        }
        table(app, "a@b64c.de", 7).open().close(); // still version 7: opening it at 7 is no downgrade
    }

    private static BaseDatabaseAdaptor table(Context app, String user, int version) {
        return new BaseDatabaseAdaptor(app, "Probe", user, "T", version) {
            @Override
            public String createDatabaseStatement() {
                return "create table if not exists T (a integer)";
            }
        };
    }

    /** An upgrade step that fails on the way to version 8, which no table of the app reaches. */
    public static class FailingUpgrade {
        public static void onDbUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, BaseDatabaseAdaptor.DbOpenHelper helper) {
            if (newVersion == 8) throw new SQLException("upgrade step failed");
        }
    }
}
