// The shop server stand-in's staff and role calls (员工管理, 账号角色权限). A staff member is an account of the boss's
// shop (username = its mobile); its roleCode is its role's id, and its roleName and perms are the role's, kept in step
// when the role changes, so the permission query (AccountApi) answers a staff member the role's permissions.
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class StaffApi extends ShopServer {
    static class Role {
        String id, name;
        List<String> perms = new ArrayList<>();
    }

    static void register(Map<String, Api> r) {
        r.put("/sale/staff/staffList.sjspx", StaffApi::list);
        r.put("/sale/staff/createStaff.sjspx", StaffApi::create);
        r.put("/sale/staff/editStaff.sjspx", StaffApi::edit);
        r.put("/sale/staff/deleteStaff.sjspx", StaffApi::delete);
        r.put("/sale/staff/findStaffRole.sjspx", q -> {
            List<Object> list = new ArrayList<>();
            for (Role role : q.user().shop.roles) list.add(map("id", role.id, "name", role.name));
            return ok(list);
        });
        r.put("/sale/permission/queryRolePermissionForPage.sjspx", StaffApi::roles);
        r.put("/sale/permission/queryResourceList.sjspx", q -> ok(resources(new ArrayList<>(Data.PERMISSIONS.keySet()))));
        r.put("/sale/permission/addRole.sjspx", q -> saveRole(q, new Role()));
        r.put("/sale/permission/editRole.sjspx", q -> saveRole(q, role(q.user().shop, q.need("roleId"))));
    }

    static boolean isBoss(Data.Account a) { return "boss".equals(a.roleCode); }

    /** The shop's members in the order they joined: the boss first, then its staff. */
    static List<Data.Account> members(Data.Shop shop) {
        List<Data.Account> list = new ArrayList<>();
        for (Data.Account a : Data.accounts.values()) if (a.shop == shop) list.add(a);
        return list;
    }

    static Map<String, Object> view(Data.Account a) {
        return map("id", a.memberId, "staffName", a.staffName, "mobile", a.mobile, "roleId", isBoss(a) ? "" : a.roleCode,
                "roleName", a.roleName, "isBoss", isBoss(a) ? 2 : 1);
    }

    static Object list(Req q) {
        String name = q.p("staffName", "");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Data.Account a : members(q.user().shop)) if (a.staffName.contains(name)) list.add(view(a));
        return ok(AccountApi.page(q, list));
    }

    static Data.Account member(Req q, String id) {
        for (Data.Account a : members(q.user().shop)) if (a.memberId.equals(id)) return a;
        throw new Fail("0", "员工不存在");
    }

    static Role role(Data.Shop shop, String id) {
        for (Role role : shop.roles) if (role.id.equals(id)) return role;
        throw new Fail("0", "请选择角色");
    }

    static void assign(Data.Account a, Role role) {
        a.roleCode = role.id;
        a.roleName = role.name;
        a.perms = new ArrayList<>(role.perms);
    }

    static Object create(Req q) {
        Data.Shop shop = q.user().shop;
        String name = q.need("staffName"), mobile = AccountApi.mobile(q), password = q.p("password", "");
        Role role = role(shop, q.p("roleId", ""));
        if (!password.equals(q.p("rePassword", ""))) throw new Fail("0", "两次输入的密码不一致");
        if (Data.byMobile(mobile) != null || Data.accounts.containsKey(mobile)) throw new Fail("0", "该手机号已注册");
        // Without a password the member can't log in until it sets one by SMS code (forgot password).
        Data.Account a = Data.account(mobile, password.isEmpty() ? UUID.randomUUID().toString() : password, mobile, "", name);
        a.shop = shop;
        assign(a, role);
        return ok("创建成功", view(a));
    }

    static Object edit(Req q) {
        Data.Account a = member(q, q.need("id"));
        String name = q.need("staffName"), mobile = AccountApi.mobile(q);
        Data.Account other = Data.byMobile(mobile);
        if (other != null && other != a) throw new Fail("0", "该手机号已注册");
        if (!isBoss(a)) assign(a, role(a.shop, q.p("roleId", "")));
        a.staffName = name;
        a.mobile = mobile;
        return ok("编辑成功", null);
    }

    static Object delete(Req q) {
        Data.Account a = member(q, q.need("staffId"));
        if (isBoss(a)) throw new Fail("0", "老板不能删除");
        Data.accounts.values().remove(a);
        Data.tokens.values().removeIf(t -> t == a);
        return ok("删除成功", null);
    }

    static List<Object> resources(List<String> codes) {
        List<Object> list = new ArrayList<>();
        for (String code : codes) list.add(map("resCode", code, "resName", Data.PERMISSIONS.get(code)));
        return list;
    }

    /** The shop's roles with their permissions, newest first. */
    static Object roles(Req q) {
        List<Role> roles = q.user().shop.roles;
        List<Object> list = new ArrayList<>();
        for (int i = roles.size() - 1; i >= 0; i--) {
            Role role = roles.get(i);
            list.add(map("id", role.id, "name", role.name, "resourceList", resources(role.perms)));
        }
        return ok(AccountApi.page(q, list));
    }

    /** Name and the checked permissions (jsonResources [{resCode, resName}]); the role's staff get them at once. */
    static Object saveRole(Req q, Role role) {
        Data.Shop shop = q.user().shop;
        String name = q.need("name").trim();
        for (Role other : shop.roles) if (other != role && other.name.equals(name)) throw new Fail("0", "角色名称已存在");
        List<Map<String, String>> items = GSON.fromJson(q.p("jsonResources", "[]"), new TypeToken<List<Map<String, String>>>() {}.getType());
        List<String> perms = new ArrayList<>();
        for (Map<String, String> item : items) {
            if (Data.PERMISSIONS.containsKey(item.get("resCode")) && !perms.contains(item.get("resCode"))) perms.add(item.get("resCode"));
        }
        role.name = name;
        role.perms = perms;
        if (role.id == null) {
            role.id = Data.newId();
            shop.roles.add(role);
        }
        for (Data.Account a : members(shop)) if (role.id.equals(a.roleCode)) assign(a, role);
        return ok("保存成功", null);
    }
}
